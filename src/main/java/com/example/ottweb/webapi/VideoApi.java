/*
 * Receives JSON strings from a web page and turns them into changes on the shared VideoPlayManager
 * playlist: adding, moving to the top, deleting, clearing, paging and upset. Each method parses
 * its argument, updates the playlist, then answers the page through loadJs with the page-supplied
 * callback name and, for some calls, a JSON result. The mIsInPlay flag, set from outside via
 * setIsPlay, decides whether a song is queued next, replayed, or whether VideoPlayActivity is
 * launched. setActivity and setWebView must be called before use, and playback requests leave
 * through OnWebControllerListener.
 */
package com.example.ottweb.webapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.OttApplication;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.VideoPlayManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi extends BaseApi {


    public final static int CLOSE_DIALOG = 1;
    public final static int PLAY_NEXT = 2;
    public final static int REPLAY = 3;

    /**
     * Set only through setIsPlay and false until then; true means the play screen is active, so
     * addSong and topSong reorder the queue and notify the listener instead of launching play().
     */
    private boolean mIsInPlay = false;
    private Activity mActivity;
    private WebView mWebView;
    private final static String TAG = "VideoApi";
    /**
     * Every use checks for null, so leaving it unset only drops replay, play-next, in-window play
     * and close requests.
     */
    private OnWebControllerListener mOnWebControllerListener;

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public void setWebView(WebView webView){
        mWebView = webView;
    }

    public void setIsPlay(boolean isPlay) {
        mIsInPlay = isPlay;
    }

    /**
     * Expects JSON such as {"id":..,"code":..,"name":..,"source":..,"isPlay":true,"callback":..}.
     * When the JSON does not parse, isPlay stays false and callback stays null.
     */
    public void addSong(String json){
        if (null != mActivity) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).closeLoadingProgress();
            }
        }
        // Set before any parsing, so the global flag is raised even when the payload is invalid.
        OttApplication.mIsPlayVideoPage = true;
        Logger.d(TAG, "addSong json = " + json);
        boolean isPlay = false;
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            isPlay = jsonObject.optBoolean("isPlay");
            callback = jsonObject.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SongInfo songInfo = parseSong(json);
        // A false return from addPlaySong is read as the song already being in the list, so the
        // page receives isContainByList 1 in that case and 0 otherwise.
        boolean isContainByList = !VideoPlayManager.getInstance().addPlaySong(songInfo);
        //如果是播放就切歌不是添加列表
        if (isPlay) {
            // If the requested song is the one now playing, the listener is asked to replay it.
            // Otherwise it is moved to the top of the queue and the listener is asked to skip to
            // it.
            if (mIsInPlay) {
                //本地正在播放界面
                if (VideoPlayManager.getInstance().getPlayingSong().equals(songInfo)) {
                    if (mOnWebControllerListener != null) {
                        mOnWebControllerListener.onReplay();
                    }
                } else {
                    VideoPlayManager.getInstance().topSong(songInfo);
                    if (mOnWebControllerListener != null) {
                        mOnWebControllerListener.onPlayNext();
                    }
                }
            } else {
                //本地不是播放界面
                VideoPlayManager.getInstance().firstSong(songInfo);
                // firstSong has just put the song first, and this starts VideoPlayActivity.
                play();
            }
        } else {
            //如果只是加入列表
            if (isContainByList){
                // Answers early for a song that was already queued. Every other path falls through
                // to the identical reply below, so each call sends the page exactly one response.
                try {
                    JSONObject jsonObject = new JSONObject();
                    int flag = isContainByList ? 1 : 0;
                    jsonObject.put("isContainByList", flag);
                    loadJs(mWebView,callback,jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            int flag = isContainByList ? 1 : 0;
            jsonObject.put("isContainByList", flag);
            loadJs(mWebView,callback,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each element of "list" with parseSong and keeps the non-null results; their codes are
     * joined for logging, e.g. codes "a" and "b" log "a,b,". The callback is answered without a
     * result payload.
     */
    public void addSongList(String json){
        if (null != mActivity) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).closeLoadingProgress();
            }
        }
        Logger.d(TAG, "addSongList json = " + json);
        OttApplication.mIsPlayVideoPage = true;
        JSONObject jsonObject;
        List<SongInfo> songs = new ArrayList<>();
        String callback = null;
        boolean isPlay = false;
        try {
            jsonObject = new JSONObject(json);
            isPlay = jsonObject.optBoolean("isPlay");
            callback = jsonObject.optString("callback");
            JSONArray array = jsonObject.optJSONArray("list");
            if (null != array && array.length() > 0) {
                StringBuilder idBuilder = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (null != object) {
                        SongInfo songInfo = parseSong(object.toString());
                        if (null != songInfo) {
                            idBuilder.append(songInfo.code);
                            idBuilder.append(",");
                            songs.add(songInfo);
                        }
                    }
                }
                Logger.d("MXHX", "code list = ",idBuilder);
            }
        } catch (JSONException e) {
            // Songs collected before the error are still added below, but playback is cancelled.
            isPlay = false;
            e.printStackTrace();
        }
        if (!songs.isEmpty()) {
            VideoPlayManager.getInstance().addPlayList(songs);
        } else {
            // Nothing to play, so the play request is dropped.
            isPlay = false;
        }
        if (isPlay) {
            // Launch only when the play screen is not already showing; otherwise the new songs
            // just join the list.
            if (!mIsInPlay) {
                play();
            }
        }
        loadJs(mWebView,callback);
    }

    /**
     * Uses topSong while the play screen is active and firstSong otherwise. Invalid JSON gives a
     * null song, which changes nothing, and the callback is still invoked with a null name.
     */
    public void topSong(String json) {
        SongInfo songInfo = parseSong(json);
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            callback = jsonObject.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != songInfo) {
            if (mIsInPlay) {
                VideoPlayManager.getInstance().topSong(songInfo);
            } else {
                VideoPlayManager.getInstance().firstSong(songInfo);
            }
        }
        loadJs(mWebView, callback);
    }

    /**
     * Passes mIsInPlay to the manager along with the song. The callback is answered only when the
     * JSON parses.
     */
    public void delSong(String json) {
        SongInfo songInfo = parseSong(json);
        if (null != songInfo) {
            VideoPlayManager.getInstance().delSong(songInfo, mIsInPlay);
        }
        //{"id":"2851374","callback":"function(){}"}
        String callback;
        try {
            JSONObject jsonObject = new JSONObject(json);
            callback = jsonObject.optString("callback");
            loadJs(mWebView, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each id in the list becomes a SongInfo with both songID and code set to that id before it is
     * handed to delSong. A payload that does not parse skips the callback.
     */
    public void delSongList(String json) {
        //{"list":["2851374","2851374","2851374"],"callback":"function(){}"}
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.optJSONArray("list");
            String callback = jsonObject.optString("callback");
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    String id = array.optString(i);
                    SongInfo songInfo = new SongInfo();
                    songInfo.songID = id;
                    songInfo.code = id;
                    VideoPlayManager.getInstance().delSong(songInfo);
                }
            }
            loadJs(mWebView, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears through the manager with mIsInPlay, then replies {"count":n,"list":[...]} describing
     * what remains. In that reply, name and songName both carry song_name.
     */
    public void clearSongList(String json) {
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            callback = jsonObject.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "isPlay=" + mIsInPlay);
        VideoPlayManager.getInstance().clearPlayingList(mIsInPlay);
        //清空后把剩余列表回传给页面
        List<SongInfo> list = VideoPlayManager.getInstance().getSongList();
        JSONArray array = new JSONArray();
        if (null != list) {
            for (SongInfo songInfo : list) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", songInfo.songID);
                    jsonObject.put("code", songInfo.code);
                    jsonObject.put("name", songInfo.song_name);
                    jsonObject.put("songName", songInfo.song_name);
                    jsonObject.put("singer", songInfo.singer_name);
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null list from the manager is reported as count 0.
        int count = list != null ? list.size() :0;
        JSONObject object = new JSONObject();
        try {
            object.put("count",count);
            object.put("list",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadJs(mWebView, callback,object.toString());
    }

    /**
     * The json argument is ignored. Any failure here, such as a null mActivity, is logged rather
     * than thrown.
     */
    public void open(String json) {
        //打开视频播放页面
        try {
            Intent intent = new Intent(mActivity, VideoPlayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"",e);
        }
    }

    /**
     * Used by addSong and addSongList; it starts the same activity as open.
     */
    public void play(){
        try {
            Intent intent = new Intent(mActivity, VideoPlayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"",e);
        }
    }

    /**
     * Passes the raw JSON to the listener's onPlay unparsed.
     */
    public void playInWindow(String json) {
        Logger.d(TAG, "playInWindow json = " + json);
        if (mOnWebControllerListener != null) {
            mOnWebControllerListener.onPlay(json);
        }
    }

    public void closeDialog(){
        if (mOnWebControllerListener != null){
            mOnWebControllerListener.onCloseWebController();
        }
    }

    /**
     * Missing keys become empty strings through optString; only JSON that does not parse yields
     * null. singer_name is left unset here.
     */
    private SongInfo parseSong(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            SongInfo songInfo = new SongInfo();
            songInfo.songID = jsonObject.optString("id");
            songInfo.source = jsonObject.optString("source");
            songInfo.code = jsonObject.optString("code");
            songInfo.song_name = jsonObject.optString("name");
            return songInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With limit > 0 one page is fetched, e.g. offset 20 and limit 10 call getSongsFromPage(20,
     * 10); a limit of 0 or absent returns the whole list. In both cases count is the full list
     * size, not the page size.
     */
    public void getSongList(String json) {
        String callback = null;
        int offset = 0;
        int limit = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            offset = jsonObject.optInt("offset");
            limit = jsonObject.optInt("limit");
            callback = jsonObject.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<SongInfo> infos;
        if (limit > 0) {
            infos = VideoPlayManager.getInstance().getSongsFromPage(offset, limit);
        } else {
            infos = VideoPlayManager.getInstance().getSongList();
        }
        Logger.d(TAG, "load url getSongList infos = " + infos);
        List<SongInfo> list = VideoPlayManager.getInstance().getSongList();
        JSONArray array = new JSONArray();
        if (null != infos) {
            for (SongInfo info : infos) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", info.songID);
                    jsonObject.put("code", info.code);
                    jsonObject.put("name", info.song_name);
                    jsonObject.put("songName", info.song_name);
                    jsonObject.put("source", info.source);
                    jsonObject.put("singer", info.singer_name);
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        int count = list != null ? list.size() :0;
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("count",count);
            resultJson.put("list",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("nnn resultJson.toString() = " +  resultJson.toString());
        // Nothing is sent back unless the page supplied a callback name.
        if (!TextUtils.isEmpty(callback)) {
            loadJs(mWebView, callback, resultJson.toString());
        }
    }

    /**
     * The JSON is read only for the callback name; upset runs even when parsing fails.
     */
    public void upset(String json) {
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            callback = jsonObject.optString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VideoPlayManager.getInstance().upset();
        if (!TextUtils.isEmpty(callback)) {
            loadJs(mWebView, callback);
        }
    }

    /**
     * The name under which this object is exposed to JavaScript and matched by
     * WebApiManager.optMethod.
     */
    @Override
    protected String getJsName() {
        return JS_NAME;
    }

    public static final String JS_NAME = "video";

    public void setOnWebControllerListener(OnWebControllerListener listener){
        mOnWebControllerListener = listener;
    }

    /**
     * addSong triggers onReplay and onPlayNext, playInWindow triggers onPlay, and closeDialog
     * triggers onCloseWebController.
     */
    public interface OnWebControllerListener{
        void onCloseWebController();
        void onPlay(String json);
        void onPlayNext();
        void onReplay();
    }
}
