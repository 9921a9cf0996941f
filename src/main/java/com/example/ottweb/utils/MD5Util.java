/*
 * Hashes a string's UTF-8 bytes with MessageDigest and writes the digest out as lower-case hex,
 * two characters per byte, 32 in all; a null string throws a NullPointerException.
 */
package com.example.ottweb.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as lower-case hex.
 */
public class MD5Util {

    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255 before formatting, so byte
                // -1 gives "ff"; the 02 width keeps leading zeros, so byte 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps a case that should not occur in
            // an unchecked exception instead of making callers handle it.
            throw new IllegalStateException(e);
        }
    }
}
