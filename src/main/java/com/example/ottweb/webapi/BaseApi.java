/*
 * Base class for objects exposed to page JavaScript. Each subclass names itself through getJsName,
 * and equals compares only those names. The loadJs helpers call a page function by loading a
 * javascript: URL.
 */
package com.example.ottweb.webapi;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

public abstract class BaseApi {

    protected abstract String getJsName();

    protected void loadJs(WebView webView, String name, String js) {
        // The js text is inserted as is: name "cb" with js {"a":1} gives javascript:cb({"a":1}),
        // and an empty js gives javascript:cb().
        final String url = "javascript:" + name + "(" + js + ")";
        Log.e("DD", "load js=" + url);
        webView.loadUrl(url);
    }

    protected void loadJs(WebView webView, String name) {
        // Does nothing when the view is null or the function name is empty.
        if (webView != null && !TextUtils.isEmpty(name)) {
            final String url = "javascript:" + name + "()";
            Log.e("DD", "load js=" + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        BaseApi item = (BaseApi) obj;
        return TextUtils.equals(getJsName(), item.getJsName());
    }
}
