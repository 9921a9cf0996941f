/*
 * Starts an external cash-pay activity for page JavaScript named "DamaiPay" and handles its
 * result. pay reads order fields from the page JSON, packs some of them into an appendAttr JSON
 * string and others into Intent extras, and launches the activity with REQUEST_CODE_PAY.
 * onPayResult then takes the returned Intent and uses the returnUrl that pay stored, so pay must
 * run first. getUserId works on its own: it reads a device-info content provider to build a MAC
 * string without colons.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.example.ottweb.OttApplication;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.MD5Util;
import com.example.ottweb.utils.ToastUtils;
import com.dravazo.manager.SystemInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DamaiPayApi extends BaseApi {
    private static final String TAG = "DamaiPayApi";
    public static final String JS_NAME = "DamaiPay";

    /**
     * Request code that identifies this payment's result when it comes back to the activity.
     */
    public static final int REQUEST_CODE_PAY = 3333;

    private Activity mActivity = null;
    /**
     * Set by pay and read by onPayResult when payment succeeds.
     */
    private String returnUrl;


    /**
     * Must be called before pay, which reads the package name from this activity and launches the
     * payment from it.
     */
    void setActivity(Activity activity){
        mActivity = activity;
    }

    public void pay(String data){
        Logger.d(TAG, "data = ", data);

        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject(data);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // If the JSON is invalid, a toast is shown and no Intent is sent.
        if(dataJson == null){
            ToastUtils.show(OttApplication.getContext(), "数据解析错误");
            return;
        }
        String partnerId = dataJson.optString("partnerId");
        String productName = dataJson.optString("productName");
        String chargingName = dataJson.optString("chargingName");
        String chargingDuration= dataJson.optString("chargingDuration");
        String cashAmt= dataJson.optString("cashAmt");
        String outTradeNo = dataJson.optString("tradeNo");
        String callbackUrl = dataJson.optString("notifyUrl");
        // Kept in a field rather than a local so onPayResult can load it later.
        returnUrl = dataJson.optString("returnUrl");
        String token = dataJson.optString("token");

        String userid= dataJson.optString("userid");
        String orderType= dataJson.optString("orderType");


        // Stays "" if building the JSON fails, so appendAttr is then sent empty.
        String attr = "";
        try {
            JSONObject attrJson = new JSONObject();
            attrJson.put("callback", callbackUrl);
            attrJson.put("out_trade_no", outTradeNo);
            attrJson.put("userid", userid);
            attrJson.put("orderType", orderType);
            attrJson.put("price", cashAmt);
            attrJson.put("chargingName", chargingName);
            attr = attrJson.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }

        Logger.d(TAG, "appendAttrJson = ", attr);

        Intent intent = new Intent();
        intent.putExtra("cashAmt", cashAmt);
        intent.putExtra("productName", productName);
        intent.putExtra("chargingName", chargingName);
        // chargingDuration must be a decimal integer string, for example "30" becomes the int
        // extra 30; Integer.parseInt throws otherwise.
        intent.putExtra("chargingDuration", Integer.parseInt(chargingDuration));
        intent.putExtra("appendAttr", attr);
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("packageName", mActivity.getPackageName());
        intent.putExtra("tradeNo", outTradeNo);
        intent.putExtra("notifyUrl", callbackUrl);
        intent.putExtra("token", token);
        // An implicit Intent: any activity that declares this action in the default category
        // receives it.
        intent.setAction("com.dravazo.pay.cashpay");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        mActivity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    /**
     * Sorts the keys, joins them as &key=value, appends privateKey directly with no separator,
     * drops the leading &, and returns the MD5 hash; it returns "" on any exception. Example:
     * {b=2, a=1} with key K is hashed as "a=1&b=2K".
     */
    private String signToken(Map<String, String> parm, String privateKey) {
        try {
            Set<String> keySet = parm.keySet();
            List<String> list = new ArrayList<String>(keySet);
            Collections.sort(list);
            StringBuilder signParmBuilder = new StringBuilder();
            for (String key : list) {
                String paramValue = parm.get(key);
                signParmBuilder.append("&").append(key).append("=")
                        .append(paramValue);
            }
            signParmBuilder.append(privateKey);
            String signParm = signParmBuilder.substring(1,
                    signParmBuilder.length());
            Logger.d(TAG, "parm = " + signParm);
            String token = MD5Util.getMD5Str(signParm);
            return token;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the payCashResult JSON; code "N000000" loads the stored returnUrl, and any other code
     * shows the message field, or "支付失败" when there is none.
     */
    public void onPayResult(Intent data) {
        String result = data.getStringExtra("payCashResult");
        Logger.d(TAG, "onPayResult result = ", result);

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (TextUtils.equals(jsonObject.optString("code"), "N000000"))
                EventBusUtil.postWebViewLoadUrl(returnUrl);
            else {
                ToastUtils.showLong(mActivity, jsonObject.optString("message", "支付失败"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the first row of the device-info provider and returns its MAC with colons removed, so
     * "aa:bb:cc" becomes "aabbcc". Returns null when there are no rows or when the query throws;
     * the cursor is always closed.
     */
    public static String getUserId(Context context){
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri
                .parse("content://DravaZoAuthoritiesDataProvider/TABLE_DEVICE_INFO");
        Cursor cursor = null;
        String macaddress = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String sn = cursor.getString(cursor.getColumnIndex("sn"));
                Logger.d(TAG, "sn = ", sn);
                // For this one serial number the MAC comes from SystemInfoManager instead of the
                // provider's mac column.
                if(TextUtils.equals(sn, "DMA11111120111111")) {
                    macaddress = SystemInfoManager.getSystemInfoManager().getMacInfo();
                } else
                    macaddress =cursor.getString(cursor.getColumnIndex("mac"));

                macaddress=macaddress.replaceAll(":","");
                Logger.d(TAG, "userId = ", macaddress);
                return macaddress;
            }
        } catch (Exception e) {
            Log.i(TAG, "Get deviceInfo error !");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return macaddress;
    }


    @Override
    protected String getJsName() {
        return JS_NAME;
    }
}
