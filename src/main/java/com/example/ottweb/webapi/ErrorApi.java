/*
 * Gives an error page, registered as "error", two actions: reload the URL that failed, which was
 * passed to the constructor, or go back one step in the WebView history.
 */
package com.example.ottweb.webapi;

import android.text.TextUtils;
import android.webkit.WebView;

public class ErrorApi extends BaseApi {

    private WebView mWebView;
    private String mPreUrl;

    public ErrorApi(WebView webView, String url) {
        mWebView = webView;
        mPreUrl = url;
    }

    public void refresh() {
        // Does nothing when there is no view or no stored URL.
        if(mWebView != null && !TextUtils.isEmpty(mPreUrl)) {
            mWebView.loadUrl(mPreUrl);
        }
    }

    public void back() {
        // Goes back only when the WebView has history.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    protected String getJsName() {
        return "error";
    }

}
