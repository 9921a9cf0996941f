/*
 * Connects page JavaScript named "AliPay" to the AppPaySDK order flow. pay parses the page JSON
 * into an AliPayEntry, copies it into CreateOrderParams and calls createOrder, and the SDK reports
 * back through createOrderCallBack. The callback reads the same aliPayEntry field, so a later pay
 * call replaces the return URL that a pending PAID status would load. setActivity supplies the
 * context for toasts, and setWebView supplies the view that is reloaded on cancel or on a
 * duplicate order.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.entity.AliPayEntry;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.ToastUtils;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.math.BigDecimal;

public class AliPayApi extends BaseApi {
    private static final String TAG = "AliPayApi";
    /**
     * The most recent request, written by pay and read by the callback when payment completes.
     */
    private AliPayEntry aliPayEntry;
    private WebView mWebView = null;
    private Activity mActivity = null;
    public static final String JS_NAME = "AliPay";

    public void setWebView(WebView webView){
        this.mWebView = webView;
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public void pay(String json){
        try {
            // If parsing fails, a toast is shown and the method returns before any order is
            // created.
            aliPayEntry = JSON.parseObject(json, AliPayEntry.class);
        }catch (Exception e){
            ToastUtils.show(mActivity, "json数据解析异常");
            return;
        }

        CreateOrderParams params = new CreateOrderParams();
        params.setBuyer(aliPayEntry.getBuyer())
                .setOrderNo(aliPayEntry.getOrder_no())
                .setPrice(""+new BigDecimal(aliPayEntry.getPrice()).movePointRight(2).intValue())
                .setProductId(aliPayEntry.getProduct_id())
                .setProductName(aliPayEntry.getProduct_name())
                .setCallbackUrl(aliPayEntry.getCallback_url());
        AppPaySDK.getInstance().createOrder(params, createOrderCallBack);
    }

    @Override
    protected String getJsName() {
        return JS_NAME;
    }

    /**
     * A single callback instance, passed to every createOrder call this object makes.
     */
    private CreateOrderCallBack createOrderCallBack = new CreateOrderCallBack() {
        /**
         * 请求失败回调
         **/
        @Override
        public void requestFailure(final String errorMsg, Exception e){
            Log.i(TAG,"请求失败,errorMsg:"+errorMsg);
            ToastUtils.show(mActivity, "创建订单失败：" + errorMsg);
        }
        /**
         * 创建订单成功回调
         **/
        @Override
        public void createOrderSuccess(String orderNo){
            Log.i(TAG,"创建订单成功,orderNo:"+orderNo);
        }
        /**
         * 创建订单失败回调
         **/
        @Override
        public void createOrderFailed(BusinessError error) {
            // When the order number already exists, the current page is reloaded instead of
            // showing an error; every other error is shown with its errorMsg.
            if (error == BusinessError.CP_ORDER_NUM_EXIST) {//订单已存在
                if(mWebView != null)
                    mWebView.loadUrl(mWebView.getUrl());

            } else {
                ToastUtils.show(mActivity, "创建订单失败：" + error.errorMsg);
            }
        }
        /**
         * 支付状态回调
         **/
        @Override
        public void orderPayStatus(OrderPayStatus orderPayStatus){
            // Cancel reloads the page and shows a toast, PAID goes to the return URL, failure and
            // closed states only show a toast, and refund states are only logged.
            if (orderPayStatus == OrderPayStatus.PAY_CANCEL) {
                if(mWebView != null)
                    mWebView.loadUrl(mWebView.getUrl());
                ToastUtils.show(mActivity, "取消支付");
            } else if (orderPayStatus == OrderPayStatus.PAID) {
                // Loads the returnUrl of the entry stored by the most recent pay call.
                EventBusUtil.postWebViewLoadUrl(aliPayEntry.getReturnUrl());
                ToastUtils.show(mActivity, "订购成功");
            } else if (orderPayStatus == OrderPayStatus.PAY_FAILED) {
                ToastUtils.show(mActivity, "支付失败");
            } else if (orderPayStatus == OrderPayStatus.CLOSED) {
                ToastUtils.show(mActivity, "订单已关闭");
            } else if (orderPayStatus == OrderPayStatus.REFUNDING) {
                Log.i(TAG, "退款中");
            } else if (orderPayStatus == OrderPayStatus.REFUNDED) {
                Log.i(TAG, "已退款");
            }
        }
    };
}
