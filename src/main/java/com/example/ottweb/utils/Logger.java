/*
 * Writes debug and info log lines whose message is the given parts run together with no separator
 * between them.
 */
package com.example.ottweb.utils;

import android.util.Log;

/**
 * Logs the given parts joined into one message.
 */
public class Logger {

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    /**
     * Each part goes through StringBuilder.append, so a null part shows as "null" and a null array
     * gives an empty message; for example ("unable to open ", uri, ": ", e) becomes one line with
     * the URI and the exception text.
     */
    private static String join(Object... parts) {
        StringBuilder message = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                message.append(part);
            }
        }
        return message.toString();
    }
}
