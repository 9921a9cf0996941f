/*
 * A Handler tied to the main looper, whatever thread creates it; the updater passed in is not
 * stored.
 */
package com.solmero.app.payment.conn;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of a PaymentDexUpdata: the update thread posts its result toast here.
 */
class UpdateHandler extends Handler {

    UpdateHandler(PaymentDexUpdata updater) {
        super(Looper.getMainLooper());
    }
}
