package com.example.ottweb.webapi;

import static com.example.ottweb.PlayerHost.media;
import static com.example.ottweb.PlayerHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.PlayerHost;
import com.example.ottweb.R;
import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.VideoPlayManager;
import com.example.ottweb.widget.media.IjkVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 1 of issue 4: the "video" bridge keeps the play queue. */
@RunWith(RobolectricTestRunner.class)
public class VideoApiTest {

    @After
    public void tearDown() {
        PlayerHost.tearDown();
    }

    @Before
    public void setUp() {
        PlayerHost.setUp();
        DeviceUtils.setUserId("0a1b2c3d4e5f");
    }

    /** What the page does: internal://js/video/<method>/<json> through the WebView's client. */
    private static String call(WebView web, String method, String json) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://js/video/" + method + "/" + json);
        // The bridge answers by loading a javascript: URL, so the last loaded URL is the call's
        // return value. A method without a callback leaves an earlier URL here.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static List<String> queue() {
        List<String> codes = new ArrayList<>();
        // Song codes in queue order, read straight from the shared manager.
        for (SongInfo song : VideoPlayManager.getInstance().getSongList()) {
            codes.add(song.code);
        }
        return codes;
    }

    @Test
    public void homePageKeepsQueueAndOpensPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);

        String song = "{\"id\":\"1001\",\"code\":\"M1001\",\"name\":\"月光小夜曲\",\"callback\":\"added\"}";
        // The first add answers isContainByList 0; adding the same code again answers 1 and leaves
        // one M1001 in the queue.
        assertEquals("javascript:added({\"isContainByList\":0})", call(web, "addSong", song));
        assertEquals("javascript:added({\"isContainByList\":1})", call(web, "addSong", song));
        assertEquals("javascript:listed()", call(web, "addSongList",
                "{\"list\":[{\"id\":\"1002\",\"code\":\"M1002\"},{\"id\":\"1003\",\"code\":\"M1003\"}],\"callback\":\"listed\"}"));
        // addSongList placed its two songs ahead of the M1001 already queued.
        assertEquals("[M1002, M1003, M1001]", queue().toString());
        call(web, "topSong", "{\"code\":\"M1001\"}");
        // topSong moves M1001 to the front and keeps the others in their order.
        assertEquals("[M1001, M1002, M1003]", queue().toString());

        String page = call(web, "getSongList", "{\"offset\":1,\"limit\":1,\"callback\":\"page\"}");
        // With the queue [M1001, M1002, M1003], offset 1 and limit 1 return only M1002, while
        // count still reports all 3 songs.
        assertTrue(page, page.startsWith("javascript:page({\"count\":3,\"list\":[{\"id\":\"1002\",\"code\":\"M1002\""));
        assertTrue(page, !page.contains("M1003"));

        call(web, "upset", "{}");
        // After upset, M1001 is still first.
        assertEquals("M1001", queue().get(0));
        call(web, "delSong", "{\"code\":\"M1002\"}");
        call(web, "delSongList", "{\"list\":[\"M1003\"]}");
        assertEquals("[M1001]", queue().toString());
        assertEquals("javascript:cleared({\"count\":0,\"list\":[]})", call(web, "clearSongList", "{\"callback\":\"cleared\"}"));

        // isPlay makes the bridge start VideoPlayActivity; the queue was empty, so it then holds
        // only M1002.
        call(web, "addSong", "{\"isPlay\":true,\"id\":\"1002\",\"code\":\"M1002\",\"name\":\"海边的风\"}");
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("[M1002]", queue().toString());
    }

    @Test
    public void inThePlayerThePlayingSongStaysAndAPlayedSongComesNext() {
        // Both songs must be registered with their exact URLs, 60 s each, or the media player
        // won't prepare them; the two songs are played from different hosts.
        media("http://127.0.0.1/mv/M1001.mp4", 60_000);
        media("http://mv.media.example/mv/2019/M1003.ts", 60_000);
        SongInfo first = new SongInfo();
        first.code = "M1001";
        first.source = "";
        VideoPlayManager.getInstance().addPlaySong(first);
        // Built without an intent: the player plays what is already queued.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        IjkVideoView video = player.findViewById(R.id.videoView);
        WebView web = player.findViewById(R.id.webview);
        // Waits until the first song is actually playing; the rules below apply only then.
        waitFor(video::isPlaying);

        call(web, "delSong", "{\"code\":\"M1001\"}");
        // Deleting the playing song is refused with a toast, and the queue is left unchanged.
        assertEquals("该歌曲正在播放，不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals("[M1001]", queue().toString());

        call(web, "addSong", "{\"isPlay\":true,\"id\":\"1003\",\"code\":\"M1003\",\"name\":\"老街\"}");
        TextView name = player.findViewById(R.id.txt_song_name);
        waitFor(() -> "老街".equals(name.getText().toString()) && video.isPlaying());
        // isPlay inside the player starts M1003 at once and puts it first, with the song that was
        // playing next after it.
        assertEquals("[M1003, M1001]", queue().toString());
    }
}
