/*
 * Exposes activity-level actions to page JavaScript under the name "activity": exiting the app
 * after recording usage time, answering a microphone query, placing a value-added order, and
 * setting the WebView's initial scale. The owning screen calls setActivity and setWebView first,
 * because hasMic, monthOrder and initScale read mWebView and mScreenWidth, and monthOrder reads
 * mActivity to find an order service connection. Results go back to the page through
 * BaseApi.loadJs, which calls the callback name that the page passed in its JSON parameters.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.ottweb.MainActivity;
import com.example.ottweb.OttApplication;
import com.example.ottweb.activity.BaseActivity;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.data.SharedPreferencesUtils;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.response.AuthenticationResponse;
import com.example.ottweb.service.connection.JiangsuOrderServiceConnection;
import com.example.ottweb.utils.ApplicationManager;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApi extends BaseApi {
    /**
     * Read only by monthOrder to find the order service connection; null or any activity other
     * than MainActivity or VideoPlayActivity leads to the failure branch.
     */
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Pixel width of the screen, stored by setWebView and turned into a zoom percentage by
     * initScale.
     */
    private int mScreenWidth;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Adds the current BaseActivity's session length to the stored total, then exits the
     * application on a Timer thread after 600 ms.
     */
    public void exit() {
        if (ApplicationManager.getInstance().getCurrentActivity() instanceof BaseActivity) {
            long beginTime = ((BaseActivity) ApplicationManager.getInstance().getCurrentActivity()).getBeginTime();
            long endTime = System.currentTimeMillis();

            // The stored value is a running total: with beginTime 10000 and endTime 70000, 60000
            // ms is added to whatever was already stored.
            SharedPreferencesUtils.setUseTime(SharedPreferencesUtils.getUseTime() + (endTime - beginTime));
        }
        // 延迟退出
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ApplicationManager.getInstance().exitApplication();
            }
        }, 600);

    }

    /**
     * Always answers false; if the parameters are not valid JSON, the exception is swallowed and
     * no callback is made.
     */
    public void hasMic(String plugParams) {
        try {
            JSONObject jsonObject = new JSONObject(plugParams);
            String callback = jsonObject.optString("callback");

            JSONObject obj = new JSONObject();
            obj.put("hasMic", false);
            // The page callback receives {"hasMic":false}.
            loadJs(mWebView, callback, obj.toString());

        } catch (JSONException e) {

        }
    }


    /**
     * 订购接口
     */
    public void monthOrder(String plugParams) {
        // Reads order fields from the page JSON and passes them to ValueAddedOrder on the
        // connection held by the current activity. The result JSON is returned to the page
        // callback with MAC and CLIENTID added, and a toast reports the outcome.
        Logger.d("JiangsuOrder", "web server params is : ", plugParams);
        try {
            JSONObject jsonObject = new JSONObject(plugParams);
            String callback = jsonObject.optString("callback");
            String productId = jsonObject.optString("productid");
            String packageId = jsonObject.optString("packageid");
            String programId = jsonObject.optString("programid");
            String programName = jsonObject.optString("programname");
            String columnId = jsonObject.optString("columnid");
            String columnName = jsonObject.optString("columnname");
            String isCoupon = jsonObject.optString("iscoupon");
            String notifyUrl = jsonObject.optString("notifyurl");
            String isScore = jsonObject.optString("isscore");
            String fee = jsonObject.optString("fee");
            String returnUrl = jsonObject.optString("returnurl");
            // Stored authentication JSON, parsed with fastjson; it is used only for CLIENTID once
            // a connection has been found.
            String authJson = SharedPreferencesUtils.getString("AUTHENTICATION_RESULT", "");
            AuthenticationResponse response = JSON.parseObject(authJson, AuthenticationResponse.class);

            // These upper-case keys are everything ValueAddedOrder receives; callback and
            // returnurl stay local, and returnUrl is used only after a successful order.
            Map<String, String> orderConfigMap = new HashMap<>();
            orderConfigMap.put("FEE", fee);
            orderConfigMap.put("PRODUCTID", productId);
            orderConfigMap.put("PACKAGEID", packageId);
            orderConfigMap.put("PROGRAMID", programId);
            orderConfigMap.put("PROGRAMNAME", programName);
            orderConfigMap.put("COLUMNID", columnId);
            orderConfigMap.put("COLUMNNAME", columnName);
            orderConfigMap.put("ISCOUPON", isCoupon);
            orderConfigMap.put("NOTIFICATIONURL", notifyUrl);
            orderConfigMap.put("ISSCORE", isScore);



            // The connection is read from a public field of the activity, and only MainActivity
            // and VideoPlayActivity are looked up.
            JiangsuOrderServiceConnection jiangsuOrderServiceConnection = null;
            if (mActivity != null) {
                if (mActivity instanceof MainActivity)
                    jiangsuOrderServiceConnection = ((MainActivity) mActivity).mJiangsuOrderServiceConnection;
                else if (mActivity instanceof VideoPlayActivity)
                    jiangsuOrderServiceConnection = ((VideoPlayActivity) mActivity).mJiangsuOrderServiceConnection;
            }
            JSONObject resultObj = null;
            if (jiangsuOrderServiceConnection != null) {
                // The returned string must be JSON; otherwise the JSONException at the end catches
                // it and the page gets no callback.
                String result = jiangsuOrderServiceConnection.ValueAddedOrder(orderConfigMap);
                resultObj = new JSONObject(result);
                resultObj.put("MAC", getMacAddress());
                resultObj.put("CLIENTID", response.getCLIENTID());
            }
            // Null here means no connection was found; loadJs with an empty argument produces
            // "javascript:cb()", so the callback runs with no argument.
            if(resultObj == null){
                loadJs(mWebView, callback, "");
                ToastUtils.showLong(OttApplication.getContext(), "支付失败");
            }
            else {
                loadJs(mWebView, callback, resultObj.toString());
                // A RESULT of "0" counts as success; any other value shows the MESSAGE field in a
                // toast.
                if (TextUtils.equals(resultObj.optString("RESULT"), "0")) {
                    Toast.makeText(OttApplication.getContext(), "订购成功!", Toast.LENGTH_LONG).show();
                    if (!TextUtils.isEmpty(returnUrl)) {
                        // Only when the page supplied a returnurl: sets the MainActivity flag to
                        // 1, then posts an event asking the WebView to load that URL.
                        MainActivity.mIsHasAuth = 1;
                        EventBusUtil.postWebViewLoadUrl(returnUrl);
                    }
                } else {
                    Logger.i("PayApi", "ValueAddedOrder result code = " + resultObj.optString("RESULT"));
                    ToastUtils.showLong(OttApplication.getContext(), resultObj.optString("MESSAGE"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setWebView(WebView webView, int screenWidth) {
        mWebView = webView;
        mScreenWidth = screenWidth;
    }

    public void initScale() {
        // Sets the zoom relative to a 1920-pixel-wide layout, using integer division: a width of
        // 1280 gives 1280*100/1920 = 66, and 3840 gives 200.
        mWebView.setInitialScale(mScreenWidth * 100 / 1920);
        Log.e("DD", "setScale");
    }

    @Override
    protected String getJsName() {
        // Name under which the page reaches this object.
        return "activity";
    }

    /**
     * Takes the HWaddr line from callCmd, keeps the text after "HWaddr" without its last
     * character, and lowercases it; a line with no HWaddr is returned trimmed. Example: "eth0 ...
     * HWaddr 00:1A:2B:3C:4D:5E " becomes "00:1a:2b:3c:4d:5e".
     */
    private String getMacAddress() {
        String result = callCmd();
        if (result == null) {
            return "";
        }
        // The substring end of length() - 1 drops the line's final character, such as the trailing
        // space in the example above.
        if (result.length() > 0 && result.contains("HWaddr")) {
            String mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            if (mac.length() > 1) {
                result = mac.toLowerCase();
            }
        }
        return result.trim();
    }

    /**
     * Runs "busybox ifconfig" and returns the first output line that contains HWaddr. It returns
     * null if no line contains it, and "" if the command or the read throws.
     */
    private String callCmd() {
        String result;
        try {
            String cmd = "busybox ifconfig";
            // 执行命令cmd，只取结果中含有HWaddr的这一行
            Process proc = Runtime.getRuntime().exec(cmd);

            InputStreamReader ir = new InputStreamReader(proc.getInputStream());
            BufferedReader input = new BufferedReader(ir);

            // The loop stops at the first match, so only the first interface that has a hardware
            // address is used; lines before it are logged.
            while ((result = input.readLine()) != null && !result.contains("HWaddr")) {
                Log.i("test", "line: " + result);
            }
            input.close();
            // The stream is closed before the process is destroyed, and only after the matching
            // line has been read.
            proc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            Log.i("test", "result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
