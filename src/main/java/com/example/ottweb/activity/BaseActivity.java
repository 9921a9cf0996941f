/*
 * Base for the app's pages. onCreate stamps the start time, fetches the audio service and
 * registers the page with EventBus and ApplicationManager; onDestroy dismisses the progress dialog
 * and undoes both registrations. Pages share one lazily built progress dialog and keep their
 * address here. Payment results are routed by request code to the bridge object in a
 * WebApiManager, and VolumeUtils can be exposed to the page script.
 */
package com.example.ottweb.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.example.ottweb.R;
import com.example.ottweb.utils.ApplicationManager;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.view.dialog.ComProgressDialog;
import com.example.ottweb.webapi.BaseApi;
import com.example.ottweb.webapi.DamaiPayApi;
import com.example.ottweb.webapi.DangBeiPayApi;
import com.example.ottweb.webapi.GuangdongPayApi;
import com.example.ottweb.webapi.HubeiPayApi;
import com.example.ottweb.webapi.WebApiManager;
import com.renreria.gdpay.GDApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面基类：EventBus 与 ApplicationManager 登记、加载进度框、页面地址、支付结果分发、音量调节
 */
public class BaseActivity extends Activity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set in onCreate; VolumeUtils reads it, so the volume bridge only works once onCreate has
     * run.
     */
    protected AudioManager mAudioManager;

    /**
     * 页面打开的时间，用于统计使用时长
     */
    private long mBeginTime;
    private String mUrl;
    private ComProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wall-clock milliseconds, so the time in use is System.currentTimeMillis() minus this
        // value.
        mBeginTime = System.currentTimeMillis();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Registering lets the page's @Subscribe methods receive EventBus posts; onDestroy
        // unregisters it so a destroyed page is neither kept nor called.
        EventBus.getDefault().register(this);
        // Appended to the open-page list, which makes it the current activity for
        // ApplicationManager.
        ApplicationManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here, before the window goes away, avoids a dialog left on a destroyed page.
        closeProgress();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removal keeps exitApplication and getCurrentActivity from seeing this page once it is
        // destroyed.
        ApplicationManager.getInstance().removeActivity(this);
    }

    public long getBeginTime() {
        return mBeginTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setWebUrl(String url) {
        mUrl = url;
    }

    /**
     * Lets the WebView keep the cookies of the page it is about to load, and writes them out.
     */
    public void updateCookies(WebView webView, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted app-wide, third-party cookies for this WebView too; flush then
        // writes the cookie store to disk so it survives a restart.
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.flush();
        Logger.d(TAG, "updateCookies url = ", url, " cookie = ", cookieManager.getCookie(url));
    }

    public void showProgress() {
        // A finishing activity has no usable window, so no dialog is shown then; the isShowing
        // check below keeps repeated calls from showing it twice.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ComProgressDialog(this, R.style.dialog_base_style);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void closeProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 按请求码把支付结果交给已登记的支付接口；未登记时不处理
     */
    public void onPayResult(int requestCode, int resultCode, Intent data, WebApiManager webApiManager) {
        Logger.d(TAG, "onPayResult requestCode = ", requestCode, ", resultCode = ", resultCode);
        // Without a bridge registry there is nothing to notify, so the result is dropped.
        if (webApiManager == null) {
            return;
        }
        BaseApi api;
        // Each request code belongs to one bridge, found by its script name; a missing bridge or
        // an unknown code drops the result. The codes must differ, since switch case labels must
        // be distinct constants; GDApi.REQUESTCODE goes to HubeiPayApi.
        switch (requestCode) {
            case DangBeiPayApi.START_ACTIVITY_REQUEST_CODE:
                api = webApiManager.getApiByName(DangBeiPayApi.JS_NAME);
                if (api != null) {
                    ((DangBeiPayApi) api).onPayResult(data);
                }
                break;
            case DamaiPayApi.REQUEST_CODE_PAY:
                api = webApiManager.getApiByName(DamaiPayApi.JS_NAME);
                if (api != null) {
                    ((DamaiPayApi) api).onPayResult(data);
                }
                break;
            case GuangdongPayApi.REQUEST_CODE_PAY:
                api = webApiManager.getApiByName(GuangdongPayApi.JS_NAME);
                if (api != null) {
                    ((GuangdongPayApi) api).onPayResult(data);
                }
                break;
            case GDApi.REQUESTCODE:
                api = webApiManager.getApiByName(HubeiPayApi.JS_NAME);
                if (api != null) {
                    ((HubeiPayApi) api).onPayResult(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 应用是否已不在前台
     */
    public boolean applicationIsBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this process's entry counts: IMPORTANCE_FOREGROUND gives false, any other
                // level such as visible or cached gives true; a null list or one lacking this pid
                // gives false.
                if (process.pid == Process.myPid()) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 页面调节音量接口（"VolumeUtils"）
     */
    public class VolumeUtils {

        /**
         * Called by the page script on a WebView bridge thread; each call moves the music stream
         * one step and shows the system volume panel with a click sound, and volumeDown at zero
         * leaves it at zero.
         */
        @JavascriptInterface
        public void volumeUp() {
            Logger.d(TAG, "VolumeUtils volumeUp");
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }

        @JavascriptInterface
        public void volumeDown() {
            Logger.d(TAG, "VolumeUtils volumeDown");
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
    }
}
