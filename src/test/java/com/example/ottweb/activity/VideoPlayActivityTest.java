/*
 * Robolectric tests of VideoPlayActivity, the video player screen, using the PlayerHost helper.
 * PlayerHost registers media URLs with durations and advances playback time through pass and
 * waitFor. Each test fills VideoPlayManager's queue with song codes and starts the activity. It
 * then checks the song shown, the play state, how the queue rotates, key and bridge calls into the
 * player's WebView, error dialogs, and the order page. The DeviceUtils user id decides the trial
 * path. setUp registers an ordered user and the media of the three known songs.
 */
package com.example.ottweb.activity;

import static com.example.ottweb.PlayerHost.media;
import static com.example.ottweb.PlayerHost.pass;
import static com.example.ottweb.PlayerHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ottweb.PlayerHost;
import com.example.ottweb.R;
import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.VideoPlayManager;
import com.example.ottweb.view.WebPopupWindow;
import com.example.ottweb.widget.media.IjkVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (player screen) and 3 (trial check) of issue 4. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * The order check treats this user id as ordered. Another id, such as trial-user, is sent to
     * the order page after its play time.
     */
    private static final String ORDERED_USER = "0a1b2c3d4e5f";

    private VideoPlayActivity activity;
    private IjkVideoView video;

    @After
    public void tearDown() {
        PlayerHost.tearDown();
        // the screen is not destroyed here, so it would still take the next test's events
        EventBus.getDefault().unregister(activity);
    }

    @Before
    public void setUp() {
        PlayerHost.setUp();
        DeviceUtils.setUserId(ORDERED_USER);
        media("http://127.0.0.1/mv/M1001.mp4", 60_000);
        media("http://127.0.0.1/mv/M1002.mp4", 60_000);
        media("http://mv.media.example/mv/2019/M1003.ts", 60_000);
    }

    private void start(String... codes) {
        for (String code : codes) {
            SongInfo song = new SongInfo();
            song.code = code;
            song.source = "";
            VideoPlayManager.getInstance().addPlaySong(song);
        }
        // setup() runs the activity through create, start and resume, so the queue head begins
        // playing from here.
        activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        video = activity.findViewById(R.id.videoView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private WebView webView() {
        return activity.findViewById(R.id.webview);
    }

    private int playIcon() {
        // Reads which drawable resource the play icon was created from, to tell the play state
        // from the pause state.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsQueueHeadWithProgressPauseNextKeysPopupAndBack() throws InterruptedException {
        start("M1001", "M1003");
        waitFor(() -> video.isPlaying());
        assertEquals("月光小夜曲", text(R.id.txt_song_name));
        assertEquals("林晓", text(R.id.txt_singer_name));
        pass(3);
        // After three seconds the clock may read 2 or 3, depending on where the tick fell. The
        // total is the registered 60 s.
        assertTrue(text(R.id.txt_time).matches("00:0[23]/01:00"));

        activity.findViewById(R.id.ll_play).performClick();
        assertTrue(!video.isPlaying() && playIcon() == R.drawable.icon_big_play);
        activity.findViewById(R.id.ll_play).performClick();
        // Resuming posts work to the main looper, so the looper is run before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(video.isPlaying() && playIcon() == R.drawable.icon_big_pause);

        // next: the queue turns round; M1003's relative playUrl is played under the MV host
        activity.findViewById(R.id.ll_next).performClick();
        waitFor(() -> "老街".equals(text(R.id.txt_song_name)) && video.isPlaying());
        // Queue M1001, M1003 becomes M1003, M1001. The first song moved to the back rather than
        // being dropped.
        assertEquals("M1001", VideoPlayManager.getInstance().getSongList().get(1).code);

        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("javascript:moveDir('up')", shadowOf(webView()).getLastLoadedUrl());

        activity.findViewById(R.id.ll_song_list).performClick();
        WebPopupWindow popup = (WebPopupWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
        String url = shadowOf(popup.getWebView()).getLastLoadedUrl();
        // The popup loads the song list page with count equal to the queue length, which is 2
        // here.
        assertTrue(url, popup.isShowing() && url.contains("method=getSongList") && url.endsWith("&count=2"));
        // the popup's page closes it through its own "video" bridge
        shadowOf(popup.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(popup.getWebView(), "internal://js/video/default/closeDialog");
        assertTrue(!popup.isShowing());
        // the player's page keeps its own bridges after the popup
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(),
                "internal://js/activity/hasMic/" + Uri.encode("{\"callback\":\"micCb\"}"));
        assertEquals("javascript:micCb({\"hasMic\":false})", shadowOf(webView()).getLastLoadedUrl());
        // the page's back call comes on the bridge thread and reaches the WebView on the UI thread
        VideoPlayActivity.VideoOrderWebView order =
                (VideoPlayActivity.VideoOrderWebView) shadowOf(webView()).getJavascriptInterface("VideoOrderWebView");
        Thread bridge = new Thread(() -> order.back(0));
        bridge.start();
        bridge.join();
        // Right after join, the last URL is still the mic callback. The bridge call did not touch
        // the WebView from its own thread.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:micCb"));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:moveDir('back')", shadowOf(webView()).getLastLoadedUrl());

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back finishes the screen instead of being passed to the page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voicePreviousPlaysTheSongBeforeTheCurrent() {
        start("M1001", "M1002", "M1003");
        waitFor(() -> video.isPlaying());
        // With queue M1001, M1002, M1003, the song before the head is the last one, M1003, whose
        // name the next line waits for.
        EventBusUtil.postXunfeiVoicePrev();
        waitFor(() -> "老街".equals(text(R.id.txt_song_name)) && video.isPlaying());
    }

    @Test
    public void songTheServerDoesNotKnowGoesOnToTheNext() {
        start("X404", "M1002");
        waitFor(() -> video.isPlaying());
        assertEquals("海边的风", text(R.id.txt_song_name));
        // X404 is skipped and moved behind M1002 rather than removed, so it sits at index 1.
        assertEquals("X404", VideoPlayManager.getInstance().getSongList().get(1).code);
    }

    @Test
    public void emptyQueueSaysSoAndCloses() {
        start();
        // One second lets the posted empty-queue handling run.
        pass(1);
        assertEquals("没有播放歌曲", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playbackErrorShowsDialogWhoseButtonPlaysTheNext() {
        // M1004's video is unknown to the player
        start("M1004", "M1002");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> video.isPlaying());
        assertEquals("海边的风", text(R.id.txt_song_name));

        // the queue turns round to M1004, which fails again and gets a dialog of its own
        activity.findViewById(R.id.ll_next).performClick();
        // The second failure shows a new dialog instance, not the first one again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    @Test
    public void trialUserSeesOrderPageAfterPlayTime() {
        DeviceUtils.setUserId("trial-user");
        start("M1001");
        waitFor(() -> video.isPlaying());
        // The wait runs past the trial play time while the video is playing.
        pass(31);
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/gd-hd/interface/shafa/order.jsp"));
        assertEquals(View.GONE, video.getVisibility());
        assertTrue(!video.isPlaying());
    }

    @Test
    public void orderedUserPlaysOn() {
        start("M1001");
        waitFor(() -> video.isPlaying());
        pass(31);
        // The same wait leaves an ordered user's video visible and playing.
        assertNotEquals(View.GONE, video.getVisibility());
        assertTrue(video.isPlaying());
    }
}
