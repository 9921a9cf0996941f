/*
 * Stand-in for the TV vendor pay SDK (com.coocaa.ccapi; billing, not available). purchase answers
 * on the main thread with status 1 (not paid) and the message "支付失败"; status 0 would be paid.
 */
package com.coocaa.ccapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CcApi {

    public interface PurchaseCallBack {
        void pBack(int status, String orderNo, String userLevel, String returnMsg, double balance,
                   String payMethod, String address);
    }

    public CcApi(Context context) {
    }

    public void purchase(OrderData orderData, PurchaseCallBack callBack) {
        final String orderNo = orderData.tradeId;
        new Handler(Looper.getMainLooper()).post(() ->
                callBack.pBack(1, orderNo, null, "支付失败", 0, null, null));
    }
}
