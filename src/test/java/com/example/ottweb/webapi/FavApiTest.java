package com.example.ottweb.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.R;
import com.example.ottweb.TestServer;
import com.example.ottweb.service.music.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The "fav" bridge as the page calls it: internal://js/fav/<method>/<json> through MainActivity's
 * WebViewClient, answers read from the javascript: callback the app loads.
 */
@RunWith(RobolectricTestRunner.class)
public class FavApiTest {

    /**
     * A counter shared by all calls in the JVM. It gives each callback a distinct name, so a reply
     * cannot be mistaken for an earlier one.
     */
    private static int sCalls;

    private ActivityController<MainActivity> mMain;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        startMain();
        call("video/clearSongList", "{}");
    }

    private void startMain() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mWebView = (WebView) ((ViewGroup) mMain.get().findViewById(R.id.rl_webview_content)).getChildAt(0);
    }

    /** Navigates the page to internal://js/<path>/<json + callback>; returns the callback's argument. */
    static String call(WebView webView, String path, String json) {
        String cb = "cb" + (++sCalls);
        // Adds the callback key inside the JSON object, for example {} becomes {'callback':'cb1'}
        // and {'code':'M3'} becomes {'code':'M3','callback':'cb2'}. A comma is added only when the
        // object already has content.
        String arg = json.substring(0, json.length() - 1) + (json.length() > 2 ? "," : "") + "'callback':'" + cb + "'}";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "internal://js/" + path + "/" + arg);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:" + cb + "("));
        // Strips "javascript:cbN(" and the closing parenthesis, leaving the argument text.
        return url.substring(("javascript:" + cb + "(").length(), url.length() - 1);
    }

    private String call(String path, String json) {
        return call(mWebView, path, json);
    }

    private JSONObject ask(String path, String json) throws Exception {
        return new JSONObject(call(path, json));
    }

    static String codes(JSONArray list, String key) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // Joins the key's values with commas, so entries M3, M2 and M1 give "M3,M2,M1". An
            // entry without the key adds an empty string.
            codes.append(i > 0 ? "," : "").append(list.optJSONObject(i).optString(key));
        }
        return codes.toString();
    }

    private void addSongs(String... codes) {
        for (String code : codes) {
            // Each code gets songID "id" plus the code, so M1 is stored with songID idM1.
            call("fav/addSong", "{'songID':'id" + code + "','code':'" + code + "','singer':'s','songName':'n" + code + "'}");
        }
    }

    // Job 1: song favourites; a code is stored once; newest first with limit/offset paging and the total.
    @Test
    public void songFavourites() throws Exception {
        addSongs("M1");
        // M1 is not added twice, so the store now holds M1, M2, M3 with M3 newest. Adding M2 again
        // below changes neither the count nor the order.
        call("fav/addSongList", "{'list':[{'code':'M2','songID':'id2'},{'code':'M1'},{'code':'M3'}]}");
        addSongs("M2");

        // Newest first gives M3, M2, M1, so offset 1 with limit 2 leaves M2, M1, while count stays
        // the total of 3.
        JSONObject page = ask("fav/getFavList", "{'limit':2,'offset':1}");
        assertEquals(3, page.getInt("count"));
        assertEquals("M2,M1", codes(page.getJSONArray("list"), "code"));
        // M1 keeps the songID from its first add.
        assertEquals("idM1", page.getJSONArray("list").getJSONObject(1).getString("songID"));
        assertEquals("M3,M2,M1", codes(ask("fav/getFavList", "{}").getJSONArray("list"), "code"));

        assertEquals(true, ask("fav/isFav", "{'code':'M3'}").getBoolean("isFav"));
        assertEquals(false, ask("fav/isFav", "{'code':'M9'}").getBoolean("isFav"));
        // The reply has one object per code, in the order asked.
        assertEquals("[{\"M1\":true},{\"M9\":false}]", ask("fav/isFavList", "{'list':['M1','M9']}").getString("list"));

        call("fav/removeSong", "{'code':'M3'}");
        call("fav/removeSongList", "{'list':['M1']}");
        assertEquals("M2", codes(ask("fav/getFavList", "{}").getJSONArray("list"), "code"));
        call("fav/removeAllSong", "{}");
        assertEquals(0, ask("fav/getFavList", "{}").getInt("count"));
    }

    // Job 2: the newest favourites that are in the play queue, at most limit of them (all without one).
    @Test
    public void favOrderSongIsCappedByLimit() throws Exception {
        addSongs("M1", "M2", "M3", "M4");
        call("video/addSongList", "{'list':[{'code':'M1','id':'1'},{'code':'M2','id':'2'},{'code':'M4','id':'4'}]}");

        // Favourites newest first are M4, M3, M2, M1, and the queue holds M1, M2 and M4. The
        // queued favourites are therefore M4, M2, M1, and limit 2 keeps M4, M2.
        JSONObject reply = ask("fav/getFavOrderSong", "{'limit':2}");
        assertEquals("M4,M2", codes(reply.getJSONArray("list"), "code"));
        // count is the total of favourites, 4, not the size of the filtered list.
        assertEquals(4, reply.getInt("count"));
        assertEquals("M4,M2,M1", codes(ask("fav/getFavOrderSong", "{}").getJSONArray("list"), "code"));
    }

    // Job 3: singer favourites; isSingerFav(List) take "code", removeSinger takes "singerID".
    @Test
    public void singerFavourites() throws Exception {
        call("fav/addSinger", "{'singerID':'S1','singerName':'A','singerUrl':'u1'}");
        call("fav/addSinger", "{'singerID':'S2','singerName':'B','singerUrl':'u2'}");

        JSONObject page = ask("fav/getSingerList", "{'limit':1,'offset':0}");
        assertEquals(2, page.getInt("count"));
        // The newest singer comes first, with exactly the three fields given when it was added.
        assertEquals("{\"singerID\":\"S2\",\"singerName\":\"B\",\"singerUrl\":\"u2\"}",
                page.getJSONArray("list").getString(0));
        assertEquals(true, ask("fav/isSingerFav", "{'code':'S1'}").getBoolean("isFav"));
        assertEquals("[{\"S1\":true},{\"S3\":false}]", ask("fav/isSingerFavList", "{'list':['S1','S3']}").getString("list"));

        call("fav/removeSinger", "{'singerID':'S1'}");
        // removeSinger is keyed by singerID, while isSingerFav is asked with code.
        assertEquals(false, ask("fav/isSingerFav", "{'code':'S1'}").getBoolean("isFav"));
        call("fav/removeAllSinger", "{}");
        assertEquals(0, ask("fav/getSingerList", "{}").getInt("count"));
    }

    // Job 6: what was stored is there again after the app is closed and started again.
    @Test
    public void favouritesSurviveRestart() throws Exception {
        addSongs("M7");
        call("fav/addSinger", "{'singerID':'S7','singerName':'C','singerUrl':'u'}");
        mMain.pause().stop().destroy();

        // Running the application's onCreate again and starting a fresh activity acts as a
        // restart. The favourites must come back from storage, not from the destroyed activity.
        RuntimeEnvironment.getApplication().onCreate();
        startMain();
        assertEquals("M7", codes(ask("fav/getFavList", "{}").getJSONArray("list"), "code"));
        assertEquals("S7", codes(ask("fav/getSingerList", "{}").getJSONArray("list"), "singerID"));
    }
}
