/*
 * Connects web payments to GuangdongPayActivity and looks up a device number. pay stores returnUrl
 * and starts that activity for a result under REQUEST_CODE_PAY. onPayResult takes the result
 * Intent: a result code of "0" loads the stored URL, and anything else shows a toast. getCardId
 * chains two requests. The first reply is XML whose GetConfigResult tag supplies client and
 * areaCode for the second request, and the second reply is JSON carrying "devno".
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.example.ottweb.activity.GuangdongPayActivity;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.net.ApiRequest;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.ToastUtils;

import io.reactivex.Observable;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 广东支付
 */
public class GuangdongPayApi extends BaseApi {

    private static final String TAG = "GuangdongPayApi";

    public static final String JS_NAME = "GuangdongPay";

    private String mReturnUrl;

    public static final String EXTRA_PAY_RESULT_CODE = "EXTRA_PAY_RESULT_CODE";
    public static final String EXTRA_PAY_RESULT_MESSAGE = "EXTRA_PAY_RESULT_MESSAGE";

    public static final int REQUEST_CODE_PAY = 3334;

    private Activity mActivity;

    GuangdongPayApi(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected String getJsName() {
        return JS_NAME;
    }

    public void pay(String data) {
        Logger.d(TAG, "pay data = " + data);
        try {
            JSONObject dataS = new JSONObject(data);
            // If parsing fails, mReturnUrl keeps its earlier value, and the activity still starts
            // with the raw data.
            mReturnUrl = dataS.optString("returnUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActivity.startActivityForResult(GuangdongPayActivity.newIntent(mActivity, data), REQUEST_CODE_PAY);
    }

    public void onPayResult(Intent data) {
        // A missing Intent or a missing result code is treated as a failed payment.
        if (data == null || !data.hasExtra(EXTRA_PAY_RESULT_CODE)) {
            ToastUtils.showLong(mActivity, "支付失败");
            return;
        }
        // Only the exact string "0" counts as success. Any other code shows the message extra
        // instead.
        if (TextUtils.equals(data.getStringExtra(EXTRA_PAY_RESULT_CODE), "0")) {
            EventBusUtil.postWebViewLoadUrl(mReturnUrl);
        } else {
            ToastUtils.showLong(mActivity, data.getStringExtra(EXTRA_PAY_RESULT_MESSAGE));
        }
    }

    /**
     * 获取设备号 devno
     * @return Observable
     */
    public static Observable<String> getCardId() {
        return ApiRequest.getGuangdongCardId()
                .concatMap(response -> {
                    Logger.d(TAG, "getGuangdongCardId response = ", response);
                    String client = null;
                    String areaCode = null;
                    if (!TextUtils.isEmpty(response)) {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser xmlPullParser = factory.newPullParser();
                        xmlPullParser.setInput(new StringReader(response));
                        int eventType = xmlPullParser.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch(eventType) {
                                case XmlPullParser.START_TAG:
                                    if (TextUtils.equals(xmlPullParser.getName(), "GetConfigResult")) {
                                        client = xmlPullParser.getAttributeValue(null, "client");
                                        areaCode = xmlPullParser.getAttributeValue(null, "areaCode");
                                        return ApiRequest.getGuangdongDevNo(client, areaCode);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = xmlPullParser.next();
                        }
                    }
                    return ApiRequest.getGuangdongDevNo(client, areaCode);
                }).map(response -> {
                    Logger.d(TAG, "getGuangdongDevNo response = ", response);
                    // An empty reply or a missing "devno" key gives an empty string. Invalid JSON
                    // throws and is emitted as an error.
                    String devNo = "";
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object = new JSONObject(response);
                        devNo = object.optString("devno");
                    }
                    return devNo;
                });
    }
}
