/*
 * Hashes bytes with SHA-512 and renders the 64-byte digest as hex text.
 */
package com.callalin.core.util.NXCrypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NXCrypto {

    /**
     * SHA-512 of the bytes as 128 lower-case hex digits.
     */
    public static String sha512(byte[] bytes) {
        try {
            // Every Java platform must provide SHA-512, so the checked exception is rethrown
            // unchecked.
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes exactly two digits; byte 0x0a gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
