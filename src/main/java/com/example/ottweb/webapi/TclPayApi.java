/*
 * Sends a JSON order from the page to a TclServiceConnection owned by the hosting activity. If the
 * connection reports a logged-in user, pay submits the order and on success loads the entry's
 * return URL in the web view. Otherwise it starts a login instead, and a successful login loads
 * the return URL without submitting the order. Only MainActivity and VideoPlayActivity supply a
 * connection. Any exception thrown while pay builds and sends the request is caught and printed,
 * so such a failure leaves the page without feedback.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.MainActivity;
import com.example.ottweb.OttApplication;
import com.example.ottweb.activity.BaseActivity;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.TCLPayEntry;
import com.example.ottweb.service.connection.TclServiceConnection;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.ToastUtils;

import org.json.JSONObject;

public class TclPayApi extends BaseApi {
  private static final String TAG = TclPayApi.class.getSimpleName();

  private static final String JS_NAME = "TCLPay";

  private TCLPayEntry mPayApiEntry = null;

  private Activity mActivity = null;

  TclPayApi(Activity activity) {
    this.mActivity = activity;
  }

  public void pay(final String json) {
    try {
      // The activity must be a BaseActivity; otherwise the cast throws and the outer catch ends
      // the call.
      Logger.d(TAG, "TCL 当前页面 : " + ((BaseActivity)mActivity).getUrl());
      Logger.d(TAG, "TCL pay request json : " + json);

      mPayApiEntry = JSON.parseObject(json, TCLPayEntry.class);
      if (mPayApiEntry == null) {
        return;
      }
      Logger.d(TAG, "TCL pay request mPayApiEntry : " + mPayApiEntry);

      // The order fields go out as one JSON string, with the app's own package name added as
      // app_pkgname.
      JSONObject params = new JSONObject();
      params.put("app_pkgname", OttApplication.getContext().getPackageName());
      params.put("out_trade_no", mPayApiEntry.getOutTradeNo());
      params.put("order_time", mPayApiEntry.getOrderTime() );
      params.put("product_name", mPayApiEntry.getProductName());
      params.put("product_desc", mPayApiEntry.getProductDesc());
      params.put("total_amount", mPayApiEntry.getTotalAmount() );
      params.put("notify_url", mPayApiEntry.getNotifyUrl() );
      params.put("order_time_expire", mPayApiEntry.getOrderTimeExpire());
      params.put("merchant_code", mPayApiEntry.getMerchantCode());

      TclServiceConnection connection = null;
      if(null != mActivity) {
          if (mActivity instanceof MainActivity) {
              Log.i(TAG, "mActivity == MainActivity");
              connection = ((MainActivity) mActivity).mTclServiceConnection;
          } else if (mActivity instanceof VideoPlayActivity) {
              Log.i(TAG, "mActivity == VideoPlayActivity");
              connection = ((VideoPlayActivity) mActivity).mTclServiceConnection;
          }
      }else {
          Log.e(TAG, "mActivity == NULL");
      }

      // A null connection, from a null activity or one of another type, only logs an error and
      // sends nothing.
      if (connection != null) {
        if (connection.isLogin()) {
          connection.payOrder(params.toString(), new TclServiceConnection.OrderPayListener() {
            @Override
            public void onPaySuccess() {
              Logger.d(TAG, "onPaySuccess");
              // mPayApiEntry is read when the callback runs, so a later pay call that lands before
              // it fires changes the URL loaded.
              EventBusUtil.postWebViewLoadUrl(mPayApiEntry.getReturnUrl());
            }

            @Override
            public void onPayFail(String msg) {
              Log.e(TAG, "onPayFail msg = " + msg);
              if (null != mActivity) {
                // The toast is posted to the activity's UI thread, so it shows whatever thread
                // calls onPayFail; it is skipped when no activity was given.
                mActivity.runOnUiThread(() -> Toast.makeText(OttApplication.getContext(), "支付失败", Toast.LENGTH_LONG).show());
              }
            }
          });
        } else {
          Logger.d(TAG, "not login");
          connection.login(new TclServiceConnection.LoginCallback() {
            @Override
            public void onLoginSuccess() {
              Logger.d(TAG, "onLoginSuccess");
              EventBusUtil.postWebViewLoadUrl(mPayApiEntry.getReturnUrl());
            }

            @Override
            public void onLoginFail() {
              ToastUtils.showLong(OttApplication.getContext(), "登录失败");
            }
          });
        }
      } else {
        Log.e(TAG, "orderHelper == NULL");
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected String getJsName() {
    return JS_NAME;
  }
}
