package com.example.ottweb;

import static com.example.ottweb.PlayerHost.media;
import static com.example.ottweb.PlayerHost.pass;
import static com.example.ottweb.PlayerHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.ottweb.activity.VideoPlayActivity;
import com.example.ottweb.utils.VideoPlayManager;
import com.example.ottweb.widget.media.IjkVideoView;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4 of issue 4: the small video window on the home page. */
@RunWith(RobolectricTestRunner.class)
public class SmallWindowTest {

    @Before
    public void setUp() {
        PlayerHost.setUp();
    }

    @After
    public void tearDown() {
        PlayerHost.tearDown();
    }

    @Test
    public void playsListedSongsInTurnAndClickOpensThePlayingOne() throws IOException {
        media("http://127.0.0.1/mv/M1002.mp4", 5_000);
        media("http://127.0.0.1/mv/M1001.mp4", 60_000);
        media("http://mv.example/mv/2019/M1003.ts", 60_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);
        IjkVideoView window = main.findViewById(R.id.videoView);

        // M1004: the player fails; M1002 ends after 5 s; X404: the server does not know it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://js/video/playInWindow/"
                + "{\"width\":400,\"height\":300,\"top\":10,\"left\":10,\"list\":[\"M1004\",\"M1002\",\"X404\",\"M1001\"]}");
        waitFor(window::isPlaying);
        pass(6);
        waitFor(window::isPlaying);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://js/main/click");
        Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("M1001", VideoPlayManager.getInstance().getPlayingSong().code);
        assertEquals("月光小夜曲", VideoPlayManager.getInstance().getPlayingSong().song_name);

        // a new list starts from its first song; cached clips of songs no longer listed are deleted
        File cache = new File(main.getExternalCacheDir(), "VideoCache");
        assertTrue(cache.mkdirs() && new File(cache, "M1001.ts").createNewFile() && new File(cache, "M1003.ts").createNewFile());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://js/video/playInWindow/"
                + "{\"width\":400,\"height\":300,\"top\":10,\"left\":10,\"list\":[\"M1003\"]}");
        View loading = main.findViewById(R.id.small_video_loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE && window.isPlaying());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://js/main/click");
        assertEquals("老街", VideoPlayManager.getInstance().getPlayingSong().song_name);
        assertTrue(new File(cache, "M1003.ts").exists() && !new File(cache, "M1001.ts").exists());

        // an empty list plays nothing and leaves no loading window behind
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://js/video/playInWindow/"
                + "{\"width\":400,\"height\":300,\"top\":10,\"left\":10,\"list\":[]}");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, window.getVisibility());
    }
}
