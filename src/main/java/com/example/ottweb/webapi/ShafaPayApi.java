/*
 * Builds a PayInfo from the page's JSON order and starts a payment through TVPayment.create, whose
 * callback reports progress by an integer type. A payment success (type 11) loads the order's
 * returnUrl in the web view and shows a toast; cancellation (-1) and payment failure (12) show
 * toasts; the order creation results (1 and 2) are only logged. The return URL is captured per
 * call, so each callback uses the URL of its own order.
 */
package com.example.ottweb.webapi;

import android.util.Log;

import com.example.ottweb.OttApplication;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.ToastUtils;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * produce: 沙发网AndroidOTT第三方商品支付接口
 */
public class ShafaPayApi extends BaseApi {
    private static final String TAG = ShafaPayApi.class.getName();
    public static final String JS_NAME = "ShafaPay";

    @Override
    protected String getJsName() {
        return JS_NAME;
    }

    public void pay(final String data) {
        Logger.d(TAG, "pay data = ", data);

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonData == null) {
            Log.e(TAG, "pay jsonData = " + data);
            return;
        }
        PayInfo info = new PayInfo();
        info.setName(jsonData.optString("name"));
        // quantity falls back to 1 when it is missing or not numeric, while a missing or
        // non-numeric price makes parseDouble throw and ends pay before any order is made.
        info.setQuantity(jsonData.optInt("quantity", 1));
        info.setPrice(Double.parseDouble(jsonData.optString("price")));
        info.setNotifyUrl(jsonData.optString("notifyUrl"));
        info.setExtras(jsonData.optString("extras"));

        // The custom data carries the trade number, user id, order type and the original price
        // string; the success branch reads out_trade_no back from it for logging.
        JSONObject customData = new JSONObject();
        try {
            customData.put("out_trade_no", jsonData.optString("out_trade_no"));
            customData.put("userid", jsonData.optString("userid"));
            customData.put("orderType", jsonData.optString("orderType"));
            customData.put("price", jsonData.optString("price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        info.setCustomData(customData);
        // 支付成功后web端页面的返回路由
        final String returnUrl = jsonData.optString("returnUrl");

        TVPayment.create(info, (type, action) -> {
            switch (type) {
                case 1:
                    Logger.d(TAG, "订单创建成功 ", action.getCallbackOrderID());
                    break;
                case 2:
                    Logger.d(TAG, "订单创建失败");
                    break;
                case -1:
                    Logger.d(TAG, "订单取消: 订单号 ", action.getCallbackOrderID());
                    // Toasts use the application context because this class holds no activity.
                    ToastUtils.show(OttApplication.getContext(), "订购取消");
                    break;
                case 11:
                    Logger.d(TAG, "支付成功 订单号", action.getCallbackOrderID());
                    Logger.d(TAG, "out_trade_no ", action.getCustomData().optString("out_trade_no"));
                    EventBusUtil.postWebViewLoadUrl(returnUrl);
                    ToastUtils.show(OttApplication.getContext(), "订购成功");
                    break;
                case 12:
                    Logger.d(TAG, "支付失败 订单号 ", action.getCallbackOrderID());
                    ToastUtils.show(OttApplication.getContext(), "支付失败");
                    break;
                default:
                    break;
            }
        });
    }
}
