// Stand-in for the utility library's protocol cipher: XOR with the cycling bytes of a fixed key,
// and Base64. A string carries bytes as one char per byte (ISO-8859-1).
package com.ludashi.framework.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class CryptUtils {
    private static final byte[] KEY = "multspace".getBytes(StandardCharsets.US_ASCII);

    private CryptUtils() {
    }

    /**
     * The UTF-8 bytes of text XORed with the key, one char per byte.
     */
    public static String encrypt(String text) {
        return new String(xor(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1);
    }

    /**
     * Base64 (no line breaks) of the string's ISO-8859-1 bytes.
     */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return bytes;
    }
}
