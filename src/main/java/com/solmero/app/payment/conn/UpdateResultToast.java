package com.solmero.app.payment.conn;

import android.widget.Toast;

/**
 * Reports a refresh failure to the user once run has finished. Result 0 shows a long toast, while
 * 1 and 2 show nothing.
 */
class UpdateResultToast implements Runnable {
    final PaymentDexUpdata updater;

    UpdateResultToast(final PaymentDexUpdata updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        switch (updater.updateResult) {
            case 0:
                Toast.makeText(updater.context, "插件更新失败", Toast.LENGTH_LONG).show();
                break;
            case 1:
            case 2:
                break;
        }
    }
}
