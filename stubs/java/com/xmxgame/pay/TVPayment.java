/*
 * Stand-in for the TV store's pay SDK (com.xmxgame.pay; billing, not available). create() answers
 * on the main thread: first type 1 (order created), then type 12 (not paid). Only a test may
 * change the next answer, with setTestResult (e.g. -1 cancelled, 11 paid); nothing in the app
 * calls it.
 */
package com.xmxgame.pay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class TVPayment {
    private static final int UNPAID = 12;
    private static int sNextResult = UNPAID;

    public interface Callback {
        void onResult(int type, Action action);
    }

    public static class Action {
        private final String callbackOrderID;
        private final JSONObject customData;

        Action(String callbackOrderID, JSONObject customData) {
            this.callbackOrderID = callbackOrderID;
            this.customData = customData;
        }

        public String getCallbackOrderID() {
            return callbackOrderID;
        }

        public JSONObject getCustomData() {
            return customData;
        }
    }

    /**
     * Test hook: the next create() answers with this type instead of 12 (not paid).
     */
    public static void setTestResult(int type) {
        sNextResult = type;
    }

    public static void create(PayInfo info, Callback callback) {
        final int result = sNextResult;
        sNextResult = UNPAID;
        final Action action = new Action("TV" + System.currentTimeMillis(),
                info.customData != null ? info.customData : new JSONObject());
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onResult(1, action);
            callback.onResult(result, action);
        });
    }
}
