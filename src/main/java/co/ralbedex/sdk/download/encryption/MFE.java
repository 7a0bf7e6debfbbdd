/*
 * Encrypts a manifest file in place and decrypts it back to a string, using AES in CBC mode with
 * PKCS5 padding. The file layout is the 4-byte ASCII header, then 16 IV bytes, then the
 * ciphertext, and isEncrypted recognises it by the header plus a length above 20 bytes. The key is
 * the first 16 bytes of the SHA-256 digest of the package name, so a manifest encrypted under one
 * package name decrypts only under the same name.
 */
package co.ralbedex.sdk.download.encryption;

import android.content.Context;

import com.cylenix.io.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Manifest file encryption. A downloaded manifest is encrypted in place, once: the file then holds
 * a header, a random IV and the AES/CBC ciphertext of the XML, with a key derived from the app's
 * package name. A file without the header is not encrypted and is refused by the decryption, so
 * that the reader falls back to its plain parsers.
 */
public class MFE {

	private static final byte[] HEADER = "MFE1".getBytes(StandardCharsets.US_ASCII);
	private static final int IV_LENGTH = 16;
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static void encryptManifest(Context context, File manifestFile) throws Exception {
		byte[] content = new FileManager().getBytes(new FileInputStream(manifestFile));
		// An already encrypted file is left as it is rather than wrapped twice, so repeated calls
		// are harmless.
		if (isEncrypted(content)) {
			return;
		}
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV is made for each encryption; it is written in clear after the header
		// because decryption needs it.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
		// PKCS5 padding rounds up to a multiple of 16, e.g. a 100-byte manifest gives 112
		// ciphertext bytes and a 132-byte file.
		byte[] encrypted = cipher.doFinal(content);
		FileOutputStream out = new FileOutputStream(manifestFile);
		try {
			out.write(HEADER);
			out.write(iv);
			out.write(encrypted);
		} finally {
			out.close();
		}
	}

	public static String getDecryptedManifestContent(Context context, File manifestFile) throws Exception {
		byte[] content = new FileManager().getBytes(new FileInputStream(manifestFile));
		if (!isEncrypted(content)) {
			throw new IOException("The manifest " + manifestFile.getAbsolutePath() + " is not encrypted");
		}
		// The IV is bytes 4 to 19, read directly after the header.
		byte[] iv = Arrays.copyOfRange(content, HEADER.length, HEADER.length + IV_LENGTH);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(iv));
		// Only the bytes after the header and IV are decrypted; a wrong key or damaged data makes
		// doFinal throw, typically BadPaddingException.
		byte[] clear = cipher.doFinal(content, HEADER.length + IV_LENGTH, content.length - HEADER.length - IV_LENGTH);
		return new String(clear, StandardCharsets.UTF_8);
	}

	private static boolean isEncrypted(byte[] content) {
		// The length must be strictly greater than 20 bytes, so at least one ciphertext byte
		// follows the header and IV.
		return content.length > HEADER.length + IV_LENGTH
				&& Arrays.equals(Arrays.copyOf(content, HEADER.length), HEADER);
	}

	private static SecretKeySpec getKey(Context context) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
		// Cutting the 32-byte digest down to 16 bytes gives an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
