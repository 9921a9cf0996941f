/*
 * Checks the play history and favourites that VideoPlayActivity writes, read back through the
 * "history/..." and "fav/..." bridge calls on MainActivity's WebView. setUp starts TestServer,
 * binds a MusicService for MainActivity, registers both song URLs with ShadowMediaPlayer and
 * empties the play queue. play() queues songs the way the page does and opens the player.
 * awaitPlaying() then runs the main looper until the player has written its row. The tests only
 * read history after awaitPlaying, because rows appear only once the player has started a song.
 */
package com.example.ottweb.webapi;

import static com.example.ottweb.webapi.FavApiTest.call;
import static com.example.ottweb.webapi.FavApiTest.codes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.R;
import com.example.ottweb.TestServer;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.service.music.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The karaoke player (VideoPlayActivity, songs from the content server stand-in) writing the play
 * history the "history" bridge reads, and its favourite button sharing the "fav" bridge's table.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryApiTest {

    private WebView mWebView;
    private VideoPlayActivity mPlayer;

    @Before
    public void setUp() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric hands this binder to any bindService for the MusicService component, so
        // MainActivity's connection gets a real media browser binder instead of no answer.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        for (String code : new String[]{"M1001", "M1002"}) {
            // ShadowMediaPlayer only prepares data sources it has info for: each song gets a 60000
            // ms duration and a 0 ms preparation delay. The URL must be exactly the one the player
            // builds for that code.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/mv/" + code + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's WebView is the first child of rl_webview_content; every bridge call goes
        // through it.
        mWebView = (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);
        // Empties the queue so that songs queued by earlier setups cannot reach the player.
        call(mWebView, "video/clearSongList", "{}");
    }

    /** The page queues the songs and opens the player, as the "video" bridge does. */
    private void play(String list) {
        call(mWebView, "video/addSongList", "{'list':[" + list + "]}");
        // The page's play URL makes the bridge start the player; Robolectric records that intent
        // instead of launching it, and the next line reads it back.
        shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "internal://js/video/default/play");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start and resume, so playback begins from the queued songs.
        mPlayer = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    private JSONObject history(String json) throws Exception {
        return new JSONObject(call(mWebView, "history/getHistory", json));
    }

    /** Runs the player's main-thread work until the history's first row is the code. */
    private void awaitPlaying(String code) throws Exception {
        // A 20-second wall-clock limit; past it, the assertion inside the loop fails the test
        // instead of letting it spin.
        long deadline = System.currentTimeMillis() + 20000;
        // With limit 1 and offset 0 only the newest row comes back, so the loop ends once the
        // given code is the most recent play.
        while (!code.equals(codes(history("{'limit':1,'offset':0}").getJSONArray("list"), "code"))) {
            assertTrue("no history row for " + code, System.currentTimeMillis() < deadline);
            // Advances the main looper's clock by 100 ms so media callbacks and posted player work
            // run; the short real sleep lets background threads, such as fetches from TestServer,
            // move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    // Job 4: a row per song started, one per code with the newest playTime; paging, isFav, count, delHistory.
    @Test
    public void playerWritesHistory() throws Exception {
        // M1002 is made a favourite before playing, so the two history rows differ in isFav.
        call(mWebView, "fav/addSong", "{'code':'M1002','songID':'1002'}");
        play("{'code':'M1001','id':'1001'},{'code':'M1002','id':'1002'}");
        awaitPlaying("M1001");
        mPlayer.findViewById(R.id.ll_next).performClick();
        awaitPlaying("M1002");
        mPlayer.findViewById(R.id.ll_next).performClick();
        // The third play repeats M1001, which must update its existing row rather than add one.
        awaitPlaying("M1001");

        JSONObject all = history("{'limit':10,'offset':0}");
        // Three plays give count 2: one row per code.
        assertEquals(2, all.getInt("count"));
        JSONArray list = all.getJSONArray("list");
        // Newest first: M1001 was played last, so it comes before M1002.
        assertEquals("M1001,M1002", codes(list, "code"));
        // The queued JSON held only code and id, so the singer shown here comes from the song data
        // the player fetched.
        assertEquals("林晓", list.getJSONObject(0).getString("singer"));
        assertFalse(list.getJSONObject(0).getBoolean("isFav"));
        assertTrue(list.getJSONObject(1).getBoolean("isFav"));
        assertTrue(list.getJSONObject(0).getLong("playTime") > list.getJSONObject(1).getLong("playTime"));
        // Offset 1 with limit 1 skips the newest row and returns only M1002.
        assertEquals("M1002", codes(history("{'limit':1,'offset':1}").getJSONArray("list"), "code"));

        call(mWebView, "history/delHistory", "{'code':'M1001'}");
        // An empty request still lists the remaining row, so limit and offset have defaults.
        assertEquals("M1002", codes(history("{}").getJSONArray("list"), "code"));
    }

    // Job 5: the player's favourite button adds or removes the playing song and shows the state of
    // the song that is playing.
    @Test
    public void favouriteButtonTogglesPlayingSong() throws Exception {
        // M1001 is a favourite before it plays, so the button must start out selected.
        call(mWebView, "fav/addSong", "{'code':'M1001','songID':'1001'}");
        play("{'code':'M1001','id':'1001'},{'code':'M1002','id':'1002'}");
        awaitPlaying("M1001");
        assertTrue(mPlayer.findViewById(R.id.btn_favorite).isSelected());

        // Clicking the ll_favorite container toggles both btn_favorite's selected state and the
        // fav table; the next line checks the table through the "fav" bridge.
        mPlayer.findViewById(R.id.ll_favorite).performClick();
        assertFalse(mPlayer.findViewById(R.id.btn_favorite).isSelected());
        assertFalse(new JSONObject(call(mWebView, "fav/isFav", "{'code':'M1001'}")).getBoolean("isFav"));

        mPlayer.findViewById(R.id.ll_favorite).performClick();
        assertTrue(mPlayer.findViewById(R.id.btn_favorite).isSelected());
        JSONObject favs = new JSONObject(call(mWebView, "fav/getFavList", "{}"));
        // The exact string pins the field order and the filled-in singer and song name. The id is
        // 2 because the row added at the top of the test and then removed took id 1.
        assertEquals("{\"songID\":\"1001\",\"id\":2,\"singer\":\"林晓\",\"code\":\"M1001\",\"songName\":\"月光小夜曲\"}",
                favs.getJSONArray("list").getString(0));

        mPlayer.findViewById(R.id.ll_next).performClick();
        awaitPlaying("M1002");
        // The button follows the song that is playing: M1002 was never a favourite, so it shows
        // unselected.
        assertFalse(mPlayer.findViewById(R.id.btn_favorite).isSelected());
    }
}
