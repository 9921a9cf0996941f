package com.example.ottweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.example.ottweb.service.music.MusicService;
import com.example.ottweb.utils.DeviceUtils;
import com.example.ottweb.utils.VideoPlayManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part for the player tests: server, music service binding, media, time. */
public final class PlayerHost {

    /** The framework's service binder holds its service weakly; a host keeps it alive. */
    private static MusicService service;

    private PlayerHost() {
    }

    /** Starts the content server stand-in, binds MusicService as the host would, empties the queue. */
    public static void setUp() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        VideoPlayManager.getInstance().clearPlayingList(false);
    }

    /** Leaves no queue and no user id behind for the next test. */
    public static void tearDown() {
        VideoPlayManager.getInstance().clearPlayingList(false);
        DeviceUtils.setUserId(null);
    }

    public static void media(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
    }

    /** Runs the main looper, letting the RxJava io thread answer, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the given time pass on the main looper, a second at a time. */
    public static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
