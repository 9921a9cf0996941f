/*
 * Stand-in for the TV OS app-pay SDK (billing, not available). createOrder answers on the main
 * thread: the order is created, then its status is PAY_FAILED (not paid).
 */
package com.yunos.tv.apppaysdk.business;

import android.os.Handler;
import android.os.Looper;

import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

public class AppPaySDK {
    private static final AppPaySDK INSTANCE = new AppPaySDK();

    public static AppPaySDK getInstance() {
        return INSTANCE;
    }

    public void createOrder(CreateOrderParams params, CreateOrderCallBack callBack) {
        final String orderNo = "ALI" + System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            callBack.createOrderSuccess(orderNo);
            callBack.orderPayStatus(OrderPayStatus.PAY_FAILED);
        });
    }
}
