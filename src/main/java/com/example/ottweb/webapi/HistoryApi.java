/*
 * Serves play history to the web page. getHistory returns history rows, each with an isFav flag
 * looked up in the favourite-song table by code, together with the total number of history rows.
 * delHistory deletes the history rows for a code and then calls back. Both reply through loadJs to
 * the WebView given to setWebView.
 */
package com.example.ottweb.webapi;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.example.ottweb.entity.HistorySongDBEntity;
import com.example.ottweb.entity.SongFavDBEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class HistoryApi extends BaseApi {

    private WebView mWebView;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    @Override
    protected String getJsName() {
        return "history";
    }

    public void getHistory(String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            // Both default to -1, so paging needs limit > 0 and offset >= 0. For example,
            // {"limit":10,"offset":0} gives the 10 latest by playTime. Any other input returns
            // every row in ascending id order instead.
            int limit = object.optInt("limit", -1);
            int offset = object.optInt("offset", -1);
            String callback = object.optString("callback");
            List<HistorySongDBEntity> histories;
            if (limit > 0 && offset >= 0) {
                histories = DataSupport.offset(offset).limit(limit).order("playTime desc").find(HistorySongDBEntity.class);
            } else {
                histories = DataSupport.order("id").find(HistorySongDBEntity.class);
            }
            JSONObject obj = new JSONObject();
            JSONArray arr = new JSONArray();
            if (histories != null && !histories.isEmpty()) {
                for (HistorySongDBEntity entity : histories) {
                    JSONObject item = new JSONObject();
                    item.put("songID", entity.getSongID());
                    item.put("songName", entity.getSongName());
                    item.put("singer", entity.getSinger());
                    item.put("playTime", entity.getPlayTime());
                    item.put("code", entity.getCode());
                    item.put("id", entity.getId());
                    // One count query runs per history row to set isFav.
                    int count = DataSupport.where("code=?", entity.getCode()).count(SongFavDBEntity.class);
                    item.put("isFav", count > 0);
                    arr.put(item);
                }
            }
            obj.put("list", arr);
            obj.put("count", DataSupport.count(HistorySongDBEntity.class));

            // After a successful parse, callback is never null: a missing key gives an empty
            // string, which still passes this test.
            if (mWebView != null && callback != null) {
                loadJs(mWebView, callback, obj.toString());
            }
        } catch (JSONException e) {

        }
    }

    /**
     * The callback runs even when params fail to parse (callback is then null) or the code is
     * empty. A failed delete is logged and not rethrown.
     */
    public void delHistory(String params) {
        String callback = null;
        try {
            JSONObject obj = new JSONObject(params);
            callback = obj.optString("callback");
            String code = obj.optString("code");
            if (!TextUtils.isEmpty(code)) {
                try {
                    DataSupport.deleteAll(HistorySongDBEntity.class, "code=?", code);
                } catch (Exception e) {
                    Log.e("DD", "ee", e);
                }
            }
        } catch (JSONException e) {

        }
        loadJs(mWebView, callback);
    }

}
