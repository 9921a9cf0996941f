/*
 * Holds static helpers for the payment client: a short toast, an info log gated by the static flag
 * PaymentConfig.logEnabled, and a recursive directory delete. The class keeps no state of its own.
 */
package com.solmero.app.payment.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solmero.app.payment.config.PaymentConfig;

import java.io.File;

public class PaymentUtilsEx {
    private static final String TAG = "Payment";

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs only when PaymentConfig.logEnabled is on.
     */
    public static void log(String msg) {
        if (PaymentConfig.logEnabled) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void clearDir(File dir) {
        // A null or missing directory is skipped without error.
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null when the path cannot be listed, and then only the final delete is
        // tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearDir(file);
                } else {
                    file.delete();
                }
            }
        }
        // The directory is deleted last because File.delete fails on a non-empty directory; failed
        // deletes are not reported.
        dir.delete();
    }
}
