/*
 * Formats seconds as zero-padded minutes:seconds, e.g. 125 gives "02:05".
 */
package com.example.ottweb.utils;

import java.util.Locale;

public class AndroidUtils {

    /**
     * 秒数转为 "mm:ss"
     */
    public static String makeTimeString(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
