/*
 * The store server stand-in's downloads area: GET comicsapp/app/getDinamicComicFile?comicId=&token=
 * answers, for a catalog issue in the library of the user whose token it is, the sample content of
 * the kind (stubs/server/comics/201 for a static issue, 101 otherwise) zipped under one
 * folder {comicId}/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Downloads {

	private Downloads() {
	}

	static void install() {
		StoreServer.addContext("/comicsapp/app/getDinamicComicFile", Downloads::handleComicFile);
	}

	private static void handleComicFile(HttpExchange exchange) throws IOException {
		Map<String, String> query = StoreServer.query(exchange.getRequestURI().getRawQuery());
		String comicId = query.get("comicId");
		String token = query.get("token");
		String user = StoreServer.userOf(token);
		if (user == null) {
			send(exchange, 401, "A valid user token is needed");
			return;
		}
		List<Long> library = Accounts.libraryOf(user);
		if (comicId == null || !comicId.matches("\\d+") || !library.contains(Long.valueOf(comicId))) {
			send(exchange, 403, "Not in the user's library");
			return;
		}
		// The sample content of the kind: the static sample 201, or the animated 101.
		Boolean isStatic = Catalog.isStatic(Long.parseLong(comicId));
		if (isStatic == null) {
			send(exchange, 404, "No content for comic " + comicId);
			return;
		}
		Path content = StoreServer.HOME.resolve("comics").resolve(isStatic ? "201" : "101");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.walk(content)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				out.putNextEntry(new ZipEntry(comicId + "/" + content.relativize(file).toString().replace('\\', '/')));
				out.write(Files.readAllBytes(file));
				out.closeEntry();
			}
		}
		StoreServer.send(exchange, 200, "application/zip", zip.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String message) throws IOException {
		StoreServer.send(exchange, status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
	}
}
