/*
 * Stand-in for the TV vendor's pay SDK (billing, not available). pay answers on the main thread,
 * to the callback registered by then, with onPayFail (not paid).
 */
package com.lenovo.stv.payment.lepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LenovoPayment {
    private static final LenovoPayment INSTANCE = new LenovoPayment();
    private PayCallBack mCallBack;

    public interface PayCallBack {
        void onPaySuccess(String result);

        void onPayFail(int code, String msg);
    }

    public static LenovoPayment getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void pay(String tradeNo, String subject, String totalFee, String body, String notifyUrl, String appId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallBack != null) {
                mCallBack.onPayFail(-1, "unpaid");
            }
        });
    }

    public void registerPayCallBack(PayCallBack callBack) {
        mCallBack = callBack;
    }
}
