/*
 * Keeps favourite songs and favourite singers in LitePal tables and answers JSON calls from the
 * web page about them. Each public method parses its params string, reads or changes the
 * SongFavDBEntity or SingerDBEntity table, then calls loadJs with the page's callback name,
 * sending JSON for queries and nothing for changes. Songs are matched by their "code" column and
 * singers by their "singerID" column. Song adds go through save2DB, which skips a code already
 * stored, while addSinger saves every call. The list getters return the newest rows first, by
 * descending id, and send the count of the whole table. Replies go to the WebView given to
 * setWebView.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.example.ottweb.entity.SingerDBEntity;
import com.example.ottweb.entity.SongFavDBEntity;
import com.example.ottweb.utils.VideoPlayManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class FavApi extends BaseApi {

    private WebView mWebView;
    private Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    @Override
    protected String getJsName() {
        return "fav";
    }

    /**
     * Replies {"code":code,"isFav":b}, where b is true when at least one row has that code. For
     * example, {"code":"A1","callback":"cb"} with A1 stored sends {"code":"A1","isFav":true} to
     * cb.
     */
    public void isFav(String params) {
        JSONObject object = null;
        String code = null;
        String callback = null;
        try {
            object = new JSONObject(params);
            code = object.optString("code");
            callback = object.optString("callback");
        } catch (JSONException e) {

        }
        // Nothing is sent when params fail to parse or either key is missing: optString gives an
        // empty string and parse failure leaves null, and both fail this test.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(callback)) {
            List<SongFavDBEntity> all = DataSupport.where(
                    "code=?", code).find(SongFavDBEntity.class);
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", code);
                obj.put("isFav", !(all == null || all.isEmpty()));
                loadJs(mWebView, callback, obj.toString());
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Unlike isFav, it still calls loadJs when "list" is absent or params fail to parse, sending
     * {"list":[]}.
     */
    public void isFavList(String params) {
        JSONObject object = null;
        JSONArray jsonArray = null;
        String callback = null;
        try {
            object = new JSONObject(params);
            jsonArray = object.optJSONArray("list");
            callback = object.optString("callback");
        } catch (JSONException e) {

        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            if (jsonArray != null) {
                // Each code becomes a one-key object, and input order is kept. For example,
                // ["A","B"] with only A stored gives {"list":[{"A":true},{"B":false}]}.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns a number entry into its string form, so 12 is looked up as
                    // "12".
                    String code = jsonArray.optString(i);
                    int count = DataSupport.where("code=?", code).count(SongFavDBEntity.class);
                    JSONObject codeEntry = new JSONObject();
                    codeEntry.put(code, count > 0);
                    array.put(codeEntry);
                }
            }
            jsonObject.put("list", array);
            loadJs(mWebView, callback, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive limit pages the rows with limit and offset. Otherwise every row is returned and
     * offset is ignored.
     */
    public void getFavList(String params) {
        int limit = 0;
        int offset = 0;
        String callback = null;
        try {
            JSONObject object = new JSONObject(params);
            limit = object.optInt("limit", 0);
            offset = object.optInt("offset", 0);
            callback = object.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<SongFavDBEntity> list = null;
        if (limit > 0) {
            // For example, limit 10 and offset 20 over 35 rows skip the 20 newest and return the
            // next 10.
            list = DataSupport.limit(limit).offset(offset).order("id desc").find(SongFavDBEntity.class);
        } else {
            list = DataSupport.order("id desc").find(SongFavDBEntity.class);
        }
        JSONArray songArray = new JSONArray();
        for (SongFavDBEntity entity : list) {
            JSONObject songObj = new JSONObject();
            try {
                songObj.put("songID", entity.getSongID());
                songObj.put("id", entity.getId());
                songObj.put("singer", entity.getSinger());
                songObj.put("code", entity.getCode());
                songObj.put("songName", entity.getSongName());
            } catch (JSONException e) {

            }
            songArray.put(songObj);
        }
        // Counts the whole table, independent of limit and offset: 35 in the example above, though
        // the list holds 10.
        int count = DataSupport.count(SongFavDBEntity.class);

        JSONObject obj = new JSONObject();
        try {
            obj.put("count", count);
            obj.put("list", songArray);
            if (mWebView != null && !TextUtils.isEmpty(callback))
                loadJs(mWebView, callback, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key is stored as an empty string by optString. If params fail to parse, nothing is
     * saved and the callback is not called.
     */
    public void addSong(String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            SongFavDBEntity entity = new SongFavDBEntity();
            entity.setSongID(object.optString("songID"));
            entity.setCode(object.optString("code"));
            entity.setSinger(object.optString("singer"));
            entity.setSongName(object.optString("songName"));
            // Through save2DB, a code already present is not added again, and the callback still
            // runs.
            save2DB(entity);
            String callback = object.optString("callback");
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * Each element of "list" is saved like addSong. The callback runs once, after all of them.
     */
    public void addSongList(String params) {
        try {
            JSONObject object = new JSONObject(params);
            JSONArray array = object.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject songObj = array.optJSONObject(i);
                    SongFavDBEntity entity = new SongFavDBEntity();
                    entity.setSongID(songObj.optString("songID"));
                    entity.setCode(songObj.optString("code"));
                    entity.setSinger(songObj.optString("singer"));
                    entity.setSongName(songObj.optString("songName"));
                    // Every save is checked against the table as it stands after the earlier
                    // saves, so a code repeated inside one list is stored once.
                    save2DB(entity);
                }
            }
            String callback = object.optString("callback");
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * Saves only when no row has this code yet. Saving "A1" twice leaves one row.
     */
    private void save2DB(SongFavDBEntity entity) {
        if (DataSupport.where("code=?", entity.getCode()).count(SongFavDBEntity.class) <= 0) {
            entity.save();
        }
    }

    /**
     * Deletes every row with the code, so an absent code deletes nothing and the callback still
     * runs. A missing key gives an empty code, which matches only rows whose code is empty.
     */
    public void removeSong(String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            String code = object.optString("code");
            String callback = object.optString("callback");
            DataSupport.deleteAll(SongFavDBEntity.class, "code=?", code);
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * Deletes rows one code at a time, then calls back once. It also calls back when "list" is
     * absent.
     */
    public void removeSongList(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            String callback = jsonObject.optString("callback");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String code = jsonArray.optString(i);
                    DataSupport.deleteAll(SongFavDBEntity.class, "code=?", code);
                }
            }
            loadJs(mWebView, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the whole favourite-song table, whatever params holds besides callback. A parse
     * failure skips both the delete and the callback.
     */
    public void removeAllSong(String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            String callback = object.optString("callback");
            DataSupport.deleteAll(SongFavDBEntity.class);
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * No existing singerID is checked before saving, so adding a singer twice stores two rows.
     * isSingerFav still reports true, and removeSinger deletes both rows.
     */
    public void addSinger(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String singerId = object.optString("singerID");
            String singerName = object.optString("singerName");
            String singerUrl = object.optString("singerUrl");
            String callback = object.optString("callback");
            SingerDBEntity entity = new SingerDBEntity();
            entity.setSingerID(singerId);
            entity.setSingerName(singerName);
            entity.setSingerUrl(singerUrl);
            entity.save();
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * Pages the singer table the same way getFavList pages songs. Entries carry singerID,
     * singerName and singerUrl, without the row id.
     */
    public void getSingerList(String params) {
        int limit = 0;
        int offset = 0;
        String callback = null;
        try {
            JSONObject object = new JSONObject(params);
            limit = object.optInt("limit", 0);
            offset = object.optInt("offset", 0);
            callback = object.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<SingerDBEntity> list = null;
        if (limit > 0) {
            list = DataSupport.limit(limit).offset(offset).order("id desc").find(SingerDBEntity.class);
        } else {
            list = DataSupport.order("id desc").find(SingerDBEntity.class);
        }
        JSONArray singerArray = new JSONArray();
        for (SingerDBEntity entity : list) {
            JSONObject singerObj = new JSONObject();
            try {
                singerObj.put("singerID", entity.getSingerID());
                singerObj.put("singerName", entity.getSingerName());
                singerObj.put("singerUrl", entity.getSingerUrl());
            } catch (JSONException e) {

            }
            singerArray.put(singerObj);
        }
        int count = DataSupport.count(SingerDBEntity.class);

        JSONObject obj = new JSONObject();
        try {
            obj.put("count", count);
            obj.put("list", singerArray);
            if (mWebView != null && !TextUtils.isEmpty(callback))
                loadJs(mWebView, callback, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "code" value in params is matched against the singerID column, and the reply sends it
     * back under "code".
     */
    public void isSingerFav(String params) {
        JSONObject object = null;
        String code = null;
        String callback = null;
        try {
            object = new JSONObject(params);
            code = object.optString("code");
            callback = object.optString("callback");
        } catch (JSONException e) {

        }
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(callback)) {
            List<SingerDBEntity> all = DataSupport.where(
                    "singerID=?", code).find(SingerDBEntity.class);
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", code);
                obj.put("isFav", !(all == null || all.isEmpty()));
                loadJs(mWebView, callback, obj.toString());
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Works like isFavList, but matches each entry against singerID in the singer table.
     */
    public void isSingerFavList(String params) {
        JSONObject object = null;
        JSONArray jsonArray = null;
        String callback = null;
        try {
            object = new JSONObject(params);
            jsonArray = object.optJSONArray("list");
            callback = object.optString("callback");
        } catch (JSONException e) {

        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String code = jsonArray.optString(i);
                    int count = DataSupport.where("singerID=?", code).count(SingerDBEntity.class);
                    JSONObject codeEntry = new JSONObject();
                    codeEntry.put(code, count > 0);
                    array.put(codeEntry);
                }
            }
            jsonObject.put("list", array);
            loadJs(mWebView, callback, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key "singerID", while isSingerFav reads "code". All rows with that value are
     * deleted.
     */
    public void removeSinger(String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            String code = object.optString("singerID");
            String callback = object.optString("callback");
            DataSupport.deleteAll(SingerDBEntity.class, "singerID=?", code);
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * Clears the whole singer table. A parse failure skips both the delete and the callback.
     */
    public void removeAllSinger(String params) {
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            String callback = object.optString("callback");
            DataSupport.deleteAll(SingerDBEntity.class);
            loadJs(mWebView, callback);
        } catch (JSONException e) {

        }
    }

    /**
     * Returns newest-first favourites whose code VideoPlayManager contains, capped by a positive
     * limit.
     * Offset is not read.
     */
    public void getFavOrderSong(String params) {
        int limit = 0;
        String callback = null;
        JSONObject object = null;
        try {
            object = new JSONObject(params);
            limit = object.optInt("limit", 0);
            callback = object.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole table is loaded because VideoPlayManager filters the rows in memory, so the
        // limit can't be applied in the query.
        List<SongFavDBEntity> list = DataSupport.order("id desc").find(SongFavDBEntity.class);
        JSONArray songArray = new JSONArray();
        int i = 0;
        for (SongFavDBEntity entity : list) {
            JSONObject songObj = new JSONObject();
            try {
                if(VideoPlayManager.getInstance().containsCode(entity.getCode())){
                    songObj.put("songID", entity.getSongID());
                    songObj.put("id", entity.getId());
                    songObj.put("singer", entity.getSinger());
                    songObj.put("code", entity.getCode());
                    songObj.put("songName", entity.getSongName());
                }
                else {
                    // Skipped songs never reach i++, so the limit counts only songs that
                    // containsCode accepts. For example, with limit 2 and rows A, B, C (newest
                    // first) where B is rejected, the list is A, C.
                    continue;
                }
            } catch (JSONException e) {
                continue;
            }
            // The test runs before appending, so at most limit songs are returned. A limit of 0
            // or less (the default) returns them all.
            if(limit > 0 && i >= limit){
                break;
            }
            songArray.put(songObj);
            i ++ ;
        }
        // Counts the whole table, not the matching songs: 3 in the example above, though the list
        // holds 2.
        int count = DataSupport.count(SongFavDBEntity.class);

        JSONObject obj = new JSONObject();
        try {
            obj.put("count", count);
            obj.put("list", songArray);
            if (mWebView != null && !TextUtils.isEmpty(callback))
                loadJs(mWebView, callback, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
