/*
 * Checks CacheJsonDao against the StoreServer started once for the class. It writes its cache file
 * only when asked and treats an old file as absent. A JSON-RPC error answer and a failed call
 * reach different listeners. A parsed comic list keeps the fields the screens read, also after a
 * round trip through JsonFilesystemComicsDatabase. Each check builds a JsonRpcClient with client()
 * and runs it through load(), which waits and expects exactly one delivery in the shared received
 * list, so a test that loads again clears that list first.
 */
package co.ralbedex.sdk.store.ws;

import static co.ralbedex.reader.Waits.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.Comic;
import co.ralbedex.sdk.store.models.comic.JsonComicListParser;
import co.ralbedex.sdk.store.ws.parse.remote.JsonRpcClient;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StoreServer;

/**
 * The rules the store screens rest on: the cache DAO's cache and its expiry, error delivery and the
 * comic fields the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreWebServiceTest {

	private Activity activity;

	/**
	 * Whatever any listener delivers: a parsed list, an error response or an exception. It is
	 * synchronized so the listeners' adds and the test's reads go through one lock.
	 */
	private final List<Object> received = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void startServer() throws Exception {
		StoreServer.start();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Calls a method and records what reaches each listener, which are set after the call as ComicIssueFragment does. */
	private CacheJsonDao<ArrayList<Comic>> load(JsonRpcClient client, String cacheName, boolean storeInCache) throws InterruptedException {
		CacheJsonDao<ArrayList<Comic>> dao = new CacheJsonDao<>(activity, client, new JsonComicListParser(), cacheName);
		// Loading starts before any listener is set, so the size check below passes only if the
		// result still reaches listeners attached afterwards.
		dao.loadRemoteData(storeInCache);
		dao.setOnRemoteDataReceivedListener(received::add);
		dao.setOnBadResponseListener(received::add);
		// Only the exception is kept, so a test can tell it from the other deliveries with
		// instanceof.
		dao.setOnExceptionListener((c, e) -> received.add(e));
		settle(1);
		// No delivery, two deliveries or a list left uncleared by the caller all fail here.
		assertEquals(1, received.size());
		return dao;
	}

	/**
	 * Params come as name/value pairs, so ("offset", 10) gives {offset=10}. An odd count throws at
	 * params[i + 1], and a name that is not a String fails the cast.
	 */
	private static JsonRpcClient client(String url, String method, Object... params) {
		JsonRpcClient client = new JsonRpcClient(url, method);
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		client.setRequestParams(params.length == 0 ? null : map);
		return client;
	}

	@Test
	public void cacheIsWrittenOnlyWhenAskedAndExpires() throws Exception {
		JsonRpcClient free = client(WebServiceRemoteURL.getPublicURL(), "getFreeComic", "offset", 10);
		// With storeInCache false nothing is written, even though a list arrives.
		CacheJsonDao<ArrayList<Comic>> dao = load(free, "getFreeComics.cser", false);
		assertFalse(dao.existsCache());

		received.clear();
		dao = load(free, "getFreeComics.cser", true);
		assertTrue(dao.existsCache());
		assertEquals(received.get(0), dao.getCacheData());

		File cache = activity.getFileStreamPath("getFreeComics.cser");
		// Backdates the file by the expiry time plus one second: were the expiry 30 minutes, the
		// file would be 1,801,000 ms old. existsCache then reports false although the file is
		// still there. The 1000L keeps the millisecond product in long arithmetic.
		cache.setLastModified(System.currentTimeMillis() - ConstantsSDK.cache.GLOBAL_CACHEJSONDAO_CACHE_EXPIRATION_MINUTES * 60 * 1000L - 1000);
		assertFalse(dao.existsCache());
	}

	@Test
	public void errorAnswerGoesToBadResponseOtherFailuresToException() throws Exception {
		load(client(WebServiceRemoteURL.getPublicURL(), "getComicIssuesFromSerie", "id", 99999L), null, false);
		// An unknown series id gets a JSON-RPC error answer. It reaches the bad-response listener
		// as a JSONRPC2Response carrying the server's NOT_FOUND code.
		assertEquals(StoreServer.NOT_FOUND, ((JSONRPC2Response) received.get(0)).getError().getCode());

		received.clear();
		load(client(ConstantsSDK.urls.RALBEDEX_ANDROID_HTTP_URL + "nothing/here", "getComicIssuesFromSerie", "id", 100L), null, false);
		// A path the server does not answer as a JSON-RPC method ends in an exception rather than
		// an error answer, and it goes to the exception listener.
		assertTrue(received.get(0) instanceof Exception);
	}

	/** Every comic field the store screens read comes through the parser, and through the device database's file. */
	@Test
	@SuppressWarnings("unchecked")
	public void comicListCarriesEveryFieldTheScreensRead() throws Exception {
		load(client(WebServiceRemoteURL.getPublicURL(), "getComicIssuesFromSerie", "id", 100L), null, false);
		ArrayList<Comic> issues = (ArrayList<Comic>) received.get(0);
		JsonFilesystemComicsDatabase database = new JsonFilesystemComicsDatabase(activity);
		database.persistOnCloudComicList(issues);
		// The same checks run over the parsed list and over the one read back from the database's
		// file, so a field the file drops fails too.
		for (ArrayList<Comic> comics : List.of(issues, database.loadOnCloudComicList())) {
			assertEquals(3, comics.size());
			Comic first = comics.get(0), third = comics.get(2);
			String base = ConstantsSDK.urls.FILESERVER_STATICS_URL;
			assertEquals(101, first.getId());
			assertEquals("Star Pilots #1", first.getTitle());
			assertEquals(base + "/statics/comics/101.png", first.getBannerUrl(base));
			assertEquals(1, first.getIssueNumber());
			assertTrue(first.isFree());
			assertFalse(third.isFree());
			assertEquals(1.99, third.getPrice(), 0);
			assertEquals(3.5f, third.getRatingScore(), 0);
			assertEquals("12+", first.getRatingAge());
			assertEquals(24, first.getPagesNumber());
			assertEquals("English, Italiano", first.getLanguages());
			assertEquals("Nebula Press", first.getPublisher());
			assertEquals("Science Fiction", first.getGenre());
			assertEquals("Mara Lind, Teo Vance", first.getAuthors());
			assertNotNull(first.getStoryDescription());
			assertFalse(first.isFavourite());
			// getUrlVideo gives the file's URL for an image preview as well; the thumbnail comes
			// only from getUrlBanner.
			assertEquals(base + "/statics/previews/101-1.jpg", first.getPreviews().get(0).getUrlVideo(base));
			assertEquals(base + "/statics/previews/101-2.mp4", first.getPreviews().get(1).getUrlVideo(base));
			assertEquals(base + "/statics/previews/101-2-thumb.png", first.getPreviews().get(1).getUrlBanner(base));
			assertTrue(third.getPreviews().isEmpty());
		}

		received.clear();
		load(client(WebServiceRemoteURL.getPublicURL(), "getAllSeries", "offset", 0), null, false);
		Comic series = ((ArrayList<Comic>) received.get(0)).get(0);
		assertEquals(0, series.getIssueNumber());
		assertEquals(3, series.getNumberOfIssues());
		// A Comic built from an id alone has no banner and gives null rather than a URL made from
		// the base.
		assertNull(new Comic(1).getBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL));
	}
}
