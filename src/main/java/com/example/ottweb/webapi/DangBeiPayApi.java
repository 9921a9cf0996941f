/*
 * Launches DangBeiPayActivity for page JavaScript named "DangBeiPay" and interprets the result it
 * sends back. pay parses the JSON into dangBeiPayEntry, copies its fields into extras, and starts
 * the activity with START_ACTIVITY_REQUEST_CODE. The hosting activity hands the returned Intent to
 * onPayResult, which reads the "back" status and, on success, loads the return URL from that same
 * stored entry. The activity comes from the package-private constructor.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.example.ottweb.entity.DangBeiPayEntry;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.ToastUtils;

public class DangBeiPayApi extends BaseApi {
    private static final String TAG = "DangBeiPayApi";
    public static final String JS_NAME = "DangBeiPay";
    private Activity mActivity;

    /**
     * Written by pay and read by onPayResult, so the success path uses the most recent request.
     */
    private DangBeiPayEntry dangBeiPayEntry = null;

    public static final int START_ACTIVITY_REQUEST_CODE = 417259;


    DangBeiPayApi(Activity activity) {
        mActivity = activity;
    }

    public void pay(String dangBeiPay) {
        try {

            Log.e(TAG, "Dang bei Pay request json : " + dangBeiPay);
            dangBeiPayEntry = JSON.parseObject(dangBeiPay, DangBeiPayEntry.class);
            // A null parse ends the method without any message; any exception is caught and
            // printed.
            if (dangBeiPayEntry == null) {
                return;
            }
            Intent payIntent = new Intent();
            payIntent.setClass(mActivity,DangBeiPayActivity.class);
            payIntent.putExtra("PID",dangBeiPayEntry.getPID());
            payIntent.putExtra("Pname",dangBeiPayEntry.getPname());
            payIntent.putExtra("Pprice",dangBeiPayEntry.getPprice());
            payIntent.putExtra("Pdesc",dangBeiPayEntry.getPdesc());
            payIntent.putExtra("Pchannel",dangBeiPayEntry.getPchannel());
            payIntent.putExtra("order",dangBeiPayEntry.getOrder());
            payIntent.putExtra("extra",dangBeiPayEntry.getExtra());
            mActivity.startActivityForResult(payIntent, START_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onPayResult(Intent data) {
        Bundle gameInfo = data.getExtras();
        // Stays 0 when the result carries no extras, which leads to the cancel branch.
        int status = 0;
        if (gameInfo != null) {
            status = gameInfo.getInt("back");
            String Out_trade_no = gameInfo.getString("Out_trade_no");
            String mtime = gameInfo.getString("mtime");
            String start = gameInfo.getString("start");
            String Pay_type = gameInfo.getString("Pay_type");
            String Total_fee = gameInfo.getString("Total_fee");
            String User_no = gameInfo.getString("User_no");
            String Pay_user = gameInfo.getString("Pay_user");
            String extra = gameInfo.getString("extra");
            String pid = gameInfo.getString("pid");
            // The remaining extras are only logged; the only value that affects behaviour is the
            // "back" status.
            Log.e(TAG, "Dang bei pay result : " + status + " , Out_trade_no = " + Out_trade_no
                    + ", Pay_type = " + Pay_type + ", mtime = " + mtime + ", start = " + start + ", Total_fee = " + Total_fee
                    + ", User_no = " + User_no + ", Pay_user = " + Pay_user + ", pid = " + pid + ", extra = " + extra);
        }

        // 1 means success, 2 failure and 0 cancel; any other value does nothing.
        switch (status) {
            case 1: {
                //支付成功
                EventBusUtil.postWebViewLoadUrl(dangBeiPayEntry.getReturnUrl());
            }
            break;
            case 2: {
                //支付失败
                ToastUtils.showLong(mActivity, "支付失败");

            }
            break;
            case 0 : {
                //支付取消
                ToastUtils.showLong(mActivity, "取消支付");
            }
            break;
        }
    }

    @Override
    protected String getJsName() {
        return JS_NAME;
    }
}
