/*
 * Passes a JSON order from the page to the CcApi purchase flow and, on a status of 0, asks the web
 * view to load the order's return URL; any other status shows returnMsg in a toast. A single
 * shared instance is reached through getInstance, and setActivity must be called before pay since
 * CcApi is built from that activity. The parsed entry is kept in a field, so the purchase callback
 * and getPayEntry both read the last order that pay parsed.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.KuKaiPayEntry;
import com.example.ottweb.utils.Logger;

public class KukaiPayApi extends BaseApi {
    private static final String JS_NAME = "KukaiPay";
    private static final String TAG = KukaiPayApi.class.getSimpleName();

    private static KukaiPayApi mInstance = null;

    private Activity mActivity = null;
    private KuKaiPayEntry mPayApiEntry = null;

    private KukaiPayApi(){}
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static KukaiPayApi getInstance(){
        if(mInstance == null){
            mInstance = new KukaiPayApi();
        }

        return mInstance;
    }

    public KuKaiPayEntry getPayEntry(){
        return mPayApiEntry;
    }

    public void setActivity(Activity activity){
        this.mActivity = activity;
    }

    public void pay(String jsonData){

        Logger.d(TAG, "pay json = ", jsonData);

        mPayApiEntry = JSON.parseObject(jsonData, KuKaiPayEntry.class);
        // A null parse result ends the call without starting a purchase.
        if(mPayApiEntry == null){
            return;
        }
        OrderData orderData = new OrderData();
        orderData.setamount(mPayApiEntry.getAmount());
        orderData.setappcode(mPayApiEntry.getAppcode());
        orderData.setCount(mPayApiEntry.getCount());
        orderData.setImgUrl(mPayApiEntry.getImgUrl());
        orderData.setProductName(mPayApiEntry.getProductname());
        orderData.setProductsubName(mPayApiEntry.getProductsubname());
        orderData.setProductType(mPayApiEntry.getProducttype());
        orderData.setSpec(mPayApiEntry.getSpec());

        // The entry's specialtype value is wrapped under the key notify_url, so a value abc is
        // sent as {"notify_url":"abc"}.
        JSONObject specialTypeJsonObject = new JSONObject();
        specialTypeJsonObject.put("notify_url", mPayApiEntry.getSpecialtype());
        orderData.setSpecialType(specialTypeJsonObject.toString());

        orderData.setTradeId(mPayApiEntry.getTradeid());
        CcApi ccApi = new CcApi(mActivity);
        ccApi.purchase(orderData, new CcApi.PurchaseCallBack() {
            @Override
            public void pBack(int status, String orderNo, String userLevel, String returnMsg, double balance, String payMethod, String address) {
                Logger.d(TAG, "支付状态：" + status + "，订单号：" + orderNo + "，用户等级：" + userLevel + "，返回信息：" + returnMsg + "，账户余额：" + balance + "，支付方式：" + payMethod + "，收货地址：" + address);
                if (status == 0) {
                    EventBusUtil.postWebViewLoadUrl(mPayApiEntry.getReturnUrl());
                }else{
                    Toast.makeText(mActivity,returnMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected String getJsName() {
        return JS_NAME;
    }
}
