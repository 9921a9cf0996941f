/*
 * Parses a JSON order from the page into a LenovoPayEntry, initialises the LenovoPayment singleton
 * with the current activity and starts a payment. It then registers a callback that loads the
 * entry's return URL in the web view on success and shows a cancel toast on failure. setActivity
 * must be called before pay, since both the toast and init use mActivity.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.LenovoPayEntry;
import com.example.ottweb.utils.ToastUtils;
import com.lenovo.stv.payment.lepay.LenovoPayment;

public class LenovoApi extends BaseApi {
  public static final String JS_NAME = "LenovoPay";
  private static final String TAG = "LenovoApi";
  private WebView mWebView = null;
  private Activity mActivity = null;
  private LenovoPayEntry mEntry;

  public void setWebView(WebView webView) {
    mWebView = webView;
  }

  public void setActivity(Activity activity) {
    mActivity = activity;
  }

  @Override
  protected String getJsName() {
    return JS_NAME;
  }

  public void pay(String json) {
    try {
      // Invalid JSON only shows a toast and returns, leaving mEntry as it was.
      mEntry = JSON.parseObject(json, LenovoPayEntry.class);
    } catch(Exception e) {
      ToastUtils.show(mActivity, "json数据解析异常");
      return ;
    }

    LenovoPayment payment = LenovoPayment.getInstance();
    payment.init(mActivity);

    payment.pay(mEntry.getTrade_no(), mEntry.getSubject(), mEntry.getTotal_fee(), mEntry.getBody(), mEntry.getNotifyUrl(), mEntry.getApp_id());

    payment.registerPayCallBack(new LenovoPayment.PayCallBack() {
      @Override
      public void onPaySuccess(String s) {
        EventBusUtil.postWebViewLoadUrl(mEntry.getReturnUrl());
        ToastUtils.show(mActivity, "订购成功");
      }

      @Override
      public void onPayFail(int i, String s) {
        ToastUtils.show(mActivity, "订购取消");
      }
    });
  }
}
