/*
 * Starts a payment through the payment SDK for the web page, and afterwards moves the page to a
 * return URL. pay parses the JSON into FeiLiPuPayApiEntry, keeps it in mFeiLiPuPayApiEntry, fills
 * a PaymentBuilder from it and hands mHandler to the SDK. When the SDK posts its result, mHandler
 * reads the same stored entry to get the return URL. A second pay before that result arrives
 * replaces the URL. setActivity must be called before pay, because pay loads resources and starts
 * the payment through mActivity.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.builder.PaymentBuilder;
import com.solmero.app.payment.builder.PaymentBuilderRequest;
import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.FeiLiPuPayApiEntry;

public class FeiLiPuPayApi extends BaseApi {
    private static final String TAG = FeiLiPuPayApi.class.getSimpleName();
    private static final String JS_NAME = "FeiLiPuPay";

    private static FeiLiPuPayApi mInstance = null;

    private Activity mActivity = null;

    private FeiLiPuPayApiEntry mFeiLiPuPayApiEntry = null;

    private FeiLiPuPayApi() {
    }

    /**
     * The instance is created on the first call and shared by all later callers.
     */
    public static FeiLiPuPayApi getInstance() {
        if (mInstance == null) {
            mInstance = new FeiLiPuPayApi();
        }
        return mInstance;
    }

    public FeiLiPuPayApiEntry getPayEntry() {
        return mFeiLiPuPayApiEntry;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * A null parse result returns before anything starts. Any exception, including one from the
     * SDK, is caught and printed, and the page gets no reply.
     */
    public void pay(String data) {
        try {
            Log.e(TAG, "Fei Li Pu pay request json : " + data);
            mFeiLiPuPayApiEntry = JSON.parseObject(data, FeiLiPuPayApiEntry.class);
            if (mFeiLiPuPayApiEntry == null) {
                return;
            }
            PaymentBuilder paymentBuilder = new PaymentBuilder();
            //初始化支付情况
            paymentBuilder.setPluginType(0x01);
            paymentBuilder.setLoadPluginIndex(0x00);
            paymentBuilder.setBuyID(0x00);
            paymentBuilder.setChannelID(mFeiLiPuPayApiEntry.getChannelID());
            paymentBuilder.setPayMoney(mFeiLiPuPayApiEntry.getPayMoney());
            paymentBuilder.setOrderSource(mFeiLiPuPayApiEntry.getOrderSource());
            paymentBuilder.setOrderTitle(mFeiLiPuPayApiEntry.getOrderTitle());
            paymentBuilder.setOrderDesc(mFeiLiPuPayApiEntry.getOrderDesc());
            // The icon URL is set only when it is non-empty. The local drawable below is set every
            // time.
            if (!TextUtils.isEmpty(mFeiLiPuPayApiEntry.getOrderIconUrl())) {
                paymentBuilder.setOrderIconUrl(mFeiLiPuPayApiEntry.getOrderIconUrl());
            }
            paymentBuilder.setOrderIcon(mActivity.getResources().getDrawable(R.drawable.app_logo_aiyinyue));
            paymentBuilder.setPackageName("com.example.ottweb");
            paymentBuilder.setDevOrderID(mFeiLiPuPayApiEntry.getOrderID());
            paymentBuilder.setDevBackURL(mFeiLiPuPayApiEntry.getNotifyUrl());
            Log.e(TAG, "Fei Li Pu mFeiLiPuPayApiEntry = " + mFeiLiPuPayApiEntry);
            // 支付结果通过 mHandler 回调
            paymentBuilder.setHandler(mHandler);
            Payment pay = new Payment(mActivity);
            pay.callStart(mActivity, paymentBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the instance,
     * which is the first caller of getInstance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PaymentBuilderRequest builderRequest = (PaymentBuilderRequest) msg.obj;
            String paylog = "builderRequest.getPaymentResult():"
                    + builderRequest.getPaymentResult()
                    + "\nbuilderRequest.getPaymentID():"
                    + builderRequest.getPaymentID()
                    + "\nbuilderRequest.getPaymentError():"
                    + builderRequest.getPaymentError() + "\n"
                    + "builderRequest.getVersionCode():"
                    + builderRequest.getVersionCode();
            Log.e(TAG, "handlerMessage = " + paylog);
            // The page is moved to the return URL whatever the result was. The result fields above
            // are only logged.
            EventBusUtil.postWebViewLoadUrl(mFeiLiPuPayApiEntry.getReturnUrl());
        }
    };

    @Override
    protected String getJsName() {
        return JS_NAME;
    }
}
