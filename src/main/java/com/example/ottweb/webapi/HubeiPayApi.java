/*
 * Bridges a web page to the GDApi payment SDK: pay turns the page's JSON string into a PayReq
 * holding one PayContent with customer info, order info and a single product, then hands it to
 * GDApi.sendReq. The returnUrl from that JSON is kept in a field so that onPayResult, called later
 * with the result Intent, can make the web view load it when the result code is 0. pay must
 * therefore run before onPayResult for a success to lead anywhere.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.ToastUtils;
import com.renreria.gdpay.GDApi;
import com.renreria.gdpay.PayContent;
import com.renreria.gdpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HubeiPayApi extends BaseApi {
    public static final String JS_NAME = "HubeiPay";
    private static final String TAG = "HubeiPayApi";

    private Activity mActivity;

    /**
     * Set by each pay call and read by onPayResult; a newer pay call replaces it even if an
     * earlier result has not arrived yet.
     */
    private String mReturnUrl;

    HubeiPayApi(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Reads the smart card number from a system property, returning an empty string when the
     * property is unset.
     */
    public static String getCardId() {
        String cardId = SystemProperties.get("persist.sys.mmcp.smartcard", "");
        Logger.d(TAG, "getCardId userId = ", cardId);
        return cardId;
    }

    public void pay(String jsonData) {

        JSONObject data = null;
        try {
            data = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // data stays null only when the JSON text failed to parse, so a malformed string shows a
        // toast, logs the input and sends nothing.
        if (data == null) {
            ToastUtils.showLong(mActivity, "参数错误");
            Log.e(TAG, "pay jsonData = " + jsonData);
            return;
        }
        mReturnUrl = data.optString("returnUrl");
        PayReq payReq = new PayReq();
        payReq.setCitycode(data.optString("cityCode"));
        payReq.setClientcode(data.optString("clientCode"));
        payReq.setClientpwd(data.optString("clientPwd"));
        payReq.setRequestid(data.optString("requestId"));
        PayContent payContent = new PayContent();
        payContent.setIsOrder(data.optString("isOrder"));
        payContent.setPayments(data.optString("payments"));

        payContent.setNoticeAction(data.optString("notifyUrl"));
        // optString returns an empty string for a missing key, and parseDouble rejects that with
        // NumberFormatException; totalFee, fee and unitPrice must all be present and numeric, or
        // pay throws before sendReq is reached.
        payContent.setTotalFee(Double.parseDouble(data.optString("totalFee")));

        payContent.setDataSign(data.optString("dataSign"));

        payReq.setPayContent(payContent);

        PayContent.CustInfo custInfo = new PayContent.CustInfo();
        custInfo.setCardNo(data.optString("cardNo"));
        // The same cityCode value fills both the request and the customer info.
        custInfo.setCity(data.optString("cityCode"));
        payContent.setCustInfo(custInfo);


        PayContent.OrderInfo orderInfo = new PayContent.OrderInfo();
        orderInfo.setOrderNo(data.optString("orderNo"));
        payContent.setOrderInfo(orderInfo);

        // Exactly one product is sent, built from the top-level fields of the same JSON object.
        List<PayContent.OrderInfo.Product> products = new ArrayList<>();
        PayContent.OrderInfo.Product product = new PayContent.OrderInfo.Product();
        product.setFee(Double.parseDouble(data.optString("fee")));
        product.setKeyno(data.optString("keyno"));
        product.setProductName(data.optString("productName"));
        product.setUnit(data.optString("unit"));
        product.setUnit_price(Double.parseDouble(data.optString("unitPrice")));
        product.setCount(data.optString("count"));
        products.add(product);
        orderInfo.setProductList(products);
        GDApi.sendReq(mActivity, payReq);
    }


    public void onPayResult(final Intent data) {

        Logger.d(TAG, "onPayResult");
        if (data == null || data.getExtras() == null) {
            Logger.d(TAG, "intent data null");
            ToastUtils.showLong(mActivity, "传递数据出错");
            return;
        }
        Bundle bundle = data.getExtras();
        // A missing resultCode reads as -1 and so falls to the failure branch.
        int payResultCode = bundle.getInt("resultCode", -1);
        String payInfo = bundle.getString("payInfo");
        String redirectUrl = bundle.getString("redirectUrl");
        String orderNo = bundle.getString("orderNo");

        Logger.d(TAG, "onPayResult payResultCode = ", payResultCode);
        Logger.d(TAG, "onPayResult payInfo = ", payInfo);
        Logger.d(TAG, "onPayResult redirectUrl = ", redirectUrl);
        Logger.d(TAG, "onPayResult orderNo = ", orderNo);

        // For example, resultCode 0 loads mReturnUrl in the web view through the event bus, 2 only
        // shows a cancel toast, and 1 or -1 shows a failure toast.
        switch (payResultCode) {
            case 0:
                Logger.d(TAG, "onPayResult mReturnUrl = ", mReturnUrl);
                EventBusUtil.postWebViewLoadUrl(mReturnUrl);
                break;
            case 2:
                ToastUtils.showLong(mActivity, "取消支付");
                break;
            default:
                ToastUtils.showLong(mActivity, "支付失败");
                break;
        }
    }

    @Override
    protected String getJsName() {
        return JS_NAME;
    }
}
