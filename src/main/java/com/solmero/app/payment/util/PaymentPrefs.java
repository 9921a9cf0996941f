/*
 * Reads and writes long values in a private SharedPreferences file named payment_prefs. getLong
 * returns the given default when the key is absent. putLong uses apply, so the write is queued and
 * finishes after the call returns.
 */
package com.solmero.app.payment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment client's own preferences (the plug-in session time).
 */
public class PaymentPrefs {
    private static final String NAME = "payment_prefs";
    private final SharedPreferences prefs;

    public PaymentPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
