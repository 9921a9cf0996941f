/*
 * Robolectric test of background music that the page plays through MainActivity's MediaPlayer
 * bridge. PlayerHost supplies media with a controllable clock, and the MediaSessionHost shadows
 * replace the media session classes. The single test plays a 12-second track, pauses it, and seeks
 * forward and back. It also checks the play/pause key on the radio page, then lets the track run
 * out and checks that the page is told to play the next one.
 */
package com.example.ottweb.utils;

import static com.example.ottweb.PlayerHost.media;
import static com.example.ottweb.PlayerHost.pass;
import static com.example.ottweb.PlayerHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.ottweb.MainActivity;
import com.example.ottweb.MediaSessionHost;
import com.example.ottweb.PlayerHost;
import com.example.ottweb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5 of issue 4: background music through MusicManager, MusicService and MediaPlayerAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionHost.Manager.class, MediaSessionHost.Controller.class})
public class MusicManagerTest {

    @Before
    public void setUp() {
        PlayerHost.setUp();
    }

    @After
    public void tearDown() {
        PlayerHost.tearDown();
    }

    @Test
    public void pagePlaysPausesSeeksAndHearsTheEnd() {
        String url = "http://127.0.0.1/radio/song.mp3";
        media(url, 12_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.rl_webview_content)).getChildAt(0);
        // The portal's scheme and host are reused below to build the radio page URL.
        Uri portal = Uri.parse(shadowOf(web).getLastLoadedUrl());
        MainActivity.MediaPlayerToJs player = (MainActivity.MediaPlayerToJs) shadowOf(web).getJavascriptInterface("MediaPlayer");
        KeyEvent playPause = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // One second lets the bridge and the music service connect before the first play.
        pass(1);

        player.play(url);
        // Durations are reported as whole seconds in a string, so 12_000 ms reads as "12".
        waitFor(() -> "12".equals(player.getDuration()));
        pass(3);
        player.pause();
        pass(1);
        assertEquals("3", player.getCurrentPosition());

        // fast forward shows the seek label, then seeks a second later
        player.fastForward();
        pass(1);
        assertEquals("00:08", ((TextView) main.findViewById(R.id.tv_seek_time)).getText().toString());
        // The position went from 3 to 8, so one fast forward moves 5 seconds here.
        assertEquals("8", player.getCurrentPosition());

        // on the radio page the play/pause key resumes, and when playing asks the page to pause
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                portal.getScheme() + "://" + portal.getAuthority() + "/radio-hw/index.jsp");
        main.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, playPause);
        pass(1);
        main.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, playPause);
        // The first key press resumes the paused track. The second, while playing, loads
        // song.pause() into the page instead of pausing directly.
        assertEquals("javascript:song.pause()", shadowOf(web).getLastLoadedUrl());

        // while playing, a rewind to the start is reported from the seek on
        player.fastRewind();
        player.fastRewind();
        pass(3);
        assertEquals("00:00", ((TextView) main.findViewById(R.id.tv_seek_time)).getText().toString());
        // Two rewinds from 8 reach the start, shown as 00:00. The seek happens a second after the
        // label, so two of the three seconds count from 0.
        assertEquals("2", player.getCurrentPosition());

        pass(10);
        assertEquals("javascript:Epg.Vd.clientPlayNext()", shadowOf(web).getLastLoadedUrl());
        // The remaining time runs the 12 s track out. The page is then told to play the next
        // track, and the duration reads 0.
        assertEquals("0", player.getDuration());
    }
}
