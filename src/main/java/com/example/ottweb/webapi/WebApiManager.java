/*
 * Builds the web API objects for one Activity and WebView and routes page calls to them. Calls
 * arrive either through setInWebView, which exposes each api as a JavaScript object, or by name
 * through optMethod, which lets receiveOpt invoke a public method by reflection. Lookups return
 * the first api whose getJsName matches, so list order decides ties. The constructor fills the
 * list, so setEditText and the lookups work right after construction.
 */
package com.example.ottweb.webapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WebApiManager {
    /**
     * addApi keeps an api from being added twice by removing any equal entry first.
     */
    private List<BaseApi> mApiList = new ArrayList<>();
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Kept outside the list so setEditText can reach it directly.
     */
    private KeyBoardApi mKeyBoardApi;

    public WebApiManager(Activity activity, WebView webView){
        mActivity = activity;
        mWebView = webView;
        init();
    }

    public void setEditText(EditText editText) {
        mKeyBoardApi.setEditText(editText);
    }

    /**
     * Creates each built-in api and gives it the activity, web view or screen width it uses, in
     * the order later lookups search.
     */
    private void init(){

        VideoApi videoApi = new VideoApi();
        videoApi.setActivity(mActivity);
        videoApi.setWebView(mWebView);
        mApiList.add(videoApi);

        FavApi favApi = new FavApi();
        favApi.setWebView(mWebView);
        favApi.setActivity(mActivity);
        mApiList.add(favApi);

        mApiList.add(new SaveApi());

        ActivityApi activityApi = new ActivityApi();
        activityApi.setWebView(mWebView,getScreenWidth(mActivity));
        activityApi.setActivity(mActivity);
        mApiList.add(activityApi);

        HistoryApi historyApi = new HistoryApi();
        historyApi.setWebView(mWebView);
        mApiList.add(historyApi);

        mKeyBoardApi = new KeyBoardApi();
        mKeyBoardApi.setActivity(mActivity);
        mKeyBoardApi.setWebView(mWebView);
        mApiList.add(mKeyBoardApi);

        //支付接口
        String payApi = "shafa";
        // The key is a fixed literal, so only one case ever runs; changing the string picks a
        // different payment api, and an unmatched string adds none.
        switch (payApi){
            case "alitv":
            case "shandong":
                AliPayApi alipayApi = new AliPayApi();
                alipayApi.setWebView(mWebView);
                alipayApi.setActivity(mActivity);
                mApiList.add(alipayApi);
                break;
            case "dangbei":
                DangBeiPayApi dangBeiPayApi = new DangBeiPayApi(mActivity);
                mApiList.add(dangBeiPayApi);
                break;
            case "tcl":
                TclPayApi tclPayApi = new TclPayApi(mActivity);
                mApiList.add(tclPayApi);
                break;
            case "damai":
                DamaiPayApi damaiPayApi = new DamaiPayApi();
                damaiPayApi.setActivity(mActivity);
                mApiList.add(damaiPayApi);
                break;
            case "kukaitv":
                KukaiPayApi kukaiPayApi = KukaiPayApi.getInstance();
                kukaiPayApi.setActivity(mActivity);
                mApiList.add(kukaiPayApi);
                break;
            case "guangdong":
                GuangdongPayApi guangdongPayApi = new GuangdongPayApi(mActivity);
                mApiList.add(guangdongPayApi);
                break;
            case "hubei":
                HubeiPayApi hubeiPayApi = new HubeiPayApi(mActivity);
                mApiList.add(hubeiPayApi);
                break;
            case "feilipu":
                FeiLiPuPayApi feiLiPuPayApi = FeiLiPuPayApi.getInstance();
                feiLiPuPayApi.setActivity(mActivity);
                mApiList.add(feiLiPuPayApi);
                break;
            case "lenovo":
                LenovoApi lenovoApi = new LenovoApi();
                lenovoApi.setWebView(mWebView);
                lenovoApi.setActivity(mActivity);
                mApiList.add(lenovoApi);
                break;
            case "shafa":
                ShafaPayApi shafaPayApi = new ShafaPayApi();
                mApiList.add(shafaPayApi);
                break;
            default:
                break;
        }
    }

    /**
     * Removing first means an equal api already present is dropped, and the new one ends up last.
     */
    public void addApi(BaseApi api){
        mApiList.remove(api);
        mApiList.add(api);
    }

    /**
     * arg comes already decoded: the WebViewClients decode the whole internal:// URL once.
     */
    public void optMethod(String name, String method, String arg){
        // An unknown name is ignored silently, and only the first matching api receives the call.
        for (BaseApi api : mApiList){
            if (name.equals(api.getJsName())){
                receiveOpt(api,method, arg);
                return;
            }
        }
    }

    public BaseApi getApiByName(String name){
        for (BaseApi api : mApiList){
            if (api.getJsName().equals(name)){
                return api;
            }
        }
        return null;
    }

    /**
     * Every api is registered under its getJsName value on the given WebView, which may differ
     * from the one passed to the constructor.
     */
    @SuppressLint({"JavascriptInterface","AddJavascriptInterface"})
    public void setInWebView (WebView webView) {
        for (BaseApi api : mApiList){
            webView.addJavascriptInterface(api,api.getJsName());
        }
    }

    /**
     * An empty or null arg selects the no-argument overload, otherwise the String one, e.g.
     * ("addSong", "{...}") calls addSong(String) while ("default", "closeDialog") calls
     * closeDialog(). Returns false when lookup or the call throws, including exceptions raised
     * inside the api method.
     */
    public boolean receiveOpt(Object jsApi, String optName, String arg){
        //"default" 时参数本身就是方法名，且不带参数调用
        if ("default".equals(optName)){
            optName = arg;
            arg = null;
        }
        if (TextUtils.isEmpty(arg)){
            try {
                Method method = jsApi.getClass().getMethod(optName);
                if (null != method){
                    method.invoke(jsApi);
                }
            } catch (Exception e) {
                Log.e("DD","eee",e);
                return false;}
        } else {
            try {
                Method method = jsApi.getClass().getMethod(optName, String.class);
                if (null != method){
                    method.invoke(jsApi,arg);
                }
            } catch (Exception e) {
                Log.e("DD","eee",e);
                return false;}
        }
        return true;
    }

    private int getScreenWidth(Activity activity){
        // Pixel width of the default display, read through Display.getWidth.
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }
}
