/*
 * Computes SHA-256 digests of text and returns them as 64 lower-case hex characters.
 */
package com.cylenix.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashEncryption {

    public static class SHA2 {

        /** Lower-case hex SHA-256 of the text's UTF-8 bytes. */
        public static String sha256(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // %02x keeps leading zeros and prints negative bytes unsigned: byte 10 gives
                    // 0a, byte -1 gives ff.
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-256, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
    }
}
