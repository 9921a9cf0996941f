/*
 * Connects an activity to MusicService through a MediaBrowserCompat and plays, pauses, seeks and
 * stops a single audio URL through the resulting MediaControllerCompat. onStart builds and
 * connects the browser. When the connection completes, MediaBrowserConnectionCallback creates the
 * controller, registers MediaControllerCallback and re-queues any URL remembered from before.
 * MediaControllerCallback forwards metadata and playback-state changes to every listener in
 * mCallbacks, and turns the service's custom session events into updates of the shared fields
 * mMusicUrl and mMusicDuration. Until the connection completes, transport calls do nothing, though
 * onPlay(url) still records the URL; onStop unregisters, disconnects and hands listeners a null
 * state.
 */
package com.example.ottweb.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.example.ottweb.entity.EventBusUtil;
import com.example.ottweb.service.music.MusicService;

import java.util.ArrayList;
import java.util.List;

public class MusicManager {
    /**
     * Bundle key of the duration value carried by SESSION_EVENT_METADATA_DURATION; a missing key
     * is read as 0.
     */
    public static final String EXTRA_METADATA_DURATION = "EXTRA_METADATA_DURATION";
    /**
     * EVENT: triggered when playing completed
     */
    public static final String SESSION_EVENT_PLAY_COMPLETED = "com.example.ottweb.music.event.PLAY_COMPLETED";
    /**
     * EVENT: Metadata Duration
     */
    public static final String SESSION_EVENT_METADATA_DURATION = "com.example.ottweb.music.event.METADATA_DURATION";
    private final String TAG = MusicManager.class.getSimpleName();
    /**
     * 提供播放服务
     */
    private MediaControllerCompat mMediaController;
    private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback;
    private final MediaControllerCallback mMediaControllerCallback;
    /**
     * Listeners that receive every forwarded metadata and state change; no method in this class
     * removes entries.
     */
    private final List<MediaControllerCompat.Callback> mCallbacks;
    private MediaBrowserCompat mMediaBrowser;
    /**
     * URL from the last onPlay(url); cleared by onMusicStop and on play completion, compared to
     * detect a track change, and queued again after reconnecting.
     */
    private String mMusicUrl;
    /**
     * Stays 0 until the service sends SESSION_EVENT_METADATA_DURATION for the current track, and
     * is reset whenever the track changes or ends.
     */
    private long mMusicDuration;
    private Activity mActivity;


    public MusicManager(Activity activity) {
        mActivity = activity;
        mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
        mMediaControllerCallback = new MediaControllerCallback();
        mCallbacks = new ArrayList<>();
    }

    public void onStart() {
        // Reusing an existing browser keeps repeated onStart calls from opening a second
        // connection.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mActivity, new ComponentName(mActivity, MusicService.class),
                    mMediaBrowserConnectionCallback, null);
            mMediaBrowser.connect();
        }
        Logger.d(TAG, "onStart: Creating MediaBrowser, and connecting");
    }

    public void onStop() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        // The browser is released whether connected or still connecting; the next onStart builds a
        // new one.
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
        // Hands every listener a null state so their views reset once the controller is gone.
        mMediaControllerCallback.onPlaybackStateChanged(null);
        Logger.d(TAG, "onStop: Releasing MediaController, Disconnecting from MediaBrowser");
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
            // A listener added after connecting gets the current metadata and state at once
            // instead of waiting for the next change.
            if (mMediaController != null) {
                MediaMetadataCompat metadata = mMediaController.getMetadata();
                if (metadata != null) {
                    callback.onMetadataChanged(metadata);
                }
                PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
                if (playbackState != null) {
                    callback.onPlaybackStateChanged(playbackState);
                }
            }
        }
    }

    public void onMusicStop() {
        // Clearing the URL makes a later onPlay with the same URL count as a new track, so it
        // stops first and resets the duration.
        mMusicUrl = null;
        mMusicDuration = 0;
        if (mMediaController != null) {
            MediaControllerCompat.TransportControls transportControls = mMediaController.getTransportControls();
            transportControls.stop();
        }
    }

    public void onPlay(String url) {
        Logger.d(TAG, "onPlay" + " url = " + url);
        if (mMediaController != null) {
            // Example: a.mp3 is playing and onPlay("b.mp3") arrives, so playback stops and the
            // duration drops to 0 until the new duration event. With the same URL there is no
            // stop, and the item is queued again and played.
            if (!TextUtils.equals(mMusicUrl, url)) {
                mMusicDuration = 0;
                MediaControllerCompat.TransportControls transportControls = mMediaController.getTransportControls();
                transportControls.stop();
            }
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            builder.setMediaUri(Uri.parse(url));
            // A queue item is added on every call, including repeats of the same URL.
            mMediaController.addQueueItem(builder.build());/*每次播放前要添加播放列表*/
            onPlay();
        }
        // Recorded even while disconnected, so onConnected can queue it later; it is only queued
        // there, not played.
        mMusicUrl = url;
    }

    public void onPlay() {
        Logger.d(TAG, "onPlay");
        if (mMediaController != null) {
            mMediaController.getTransportControls().play();
        }
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
        if (mMediaController != null) {
            mMediaController.getTransportControls().pause();
        }
    }

    /**
     * 获取总时长
     *
     * @return
     */
    public long getDuration() {
        // Returns the cached value from the last duration event rather than asking the controller.
        return mMusicDuration;
    }

    /**
     * 获取当前播放位置
     *
     * @return
     */
    public long getCurrentPosition() {
        // Gives 0 when disconnected, when no state exists yet or when stopped; otherwise the
        // position held in the last reported state.
        if (mMediaController == null || mMediaController.getPlaybackState() == null
                || mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED) {
            return 0;
        }
        return mMediaController.getPlaybackState().getPosition();
    }

    /**
     * 播放跳转
     *
     * @param position
     */
    public void seekTo(long position) {
        Logger.d(TAG, "onPlay");
        if (mMediaController != null) {
            mMediaController.getTransportControls().seekTo(position);
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onSessionEvent(String event, Bundle extras) {
            // A null event is ignored; the switch below would throw on it.
            super.onSessionEvent(event, extras);
            if (null == event) {
                return;
            }
            switch (event) {
                case SESSION_EVENT_METADATA_DURATION:
                    // Missing extras give 0, as does a missing key.
                    mMusicDuration = extras == null ? 0 : extras.getLong(EXTRA_METADATA_DURATION, 0);
                    Logger.d(TAG, "MediaControllerCallback onSessionEvent SESSION_EVENT_METADATA_DURATION duration = " + mMusicDuration);
                    break;
                case SESSION_EVENT_PLAY_COMPLETED:
                    Logger.d(TAG, "MediaControllerCallback onSessionEvent SESSION_EVENT_PLAY_COMPLETED");
                    // Clearing the URL means replaying the same URL afterwards goes through the
                    // track-change path in onPlay(url).
                    mMusicUrl = null;
                    mMusicDuration = 0;
                    // Announces completion through the app's event bus after the shared fields are
                    // reset.
                    EventBusUtil.postAutoPlayNextMusic();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : mCallbacks) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            Logger.d(TAG, "MediaControllerCallback onPlaybackStateChanged" + " state = " + state);
            for (MediaControllerCompat.Callback callback : mCallbacks) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            // A destroyed session is reported to listeners the same way as onStop, with a null
            // state.
            onPlaybackStateChanged(null);
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                // mMediaBrowser is set before connect() in onStart, so it is non-null when this
                // callback runs.
                mMediaController = new MediaControllerCompat(mActivity, mMediaBrowser.getSessionToken());
                mMediaController.registerCallback(mMediaControllerCallback);
                // Listeners registered before the connection get the initial values here; either
                // value may be null.
                mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
                mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());
                // Makes this controller the activity's media controller, so the activity's
                // media-button and volume events go to this session.
                MediaControllerCompat.setMediaController(mActivity, mMediaController);
                // Queues a URL requested before the connection finished, without starting
                // playback.
                if (!TextUtils.isEmpty(mMusicUrl)) {
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                    builder.setMediaUri(Uri.parse(mMusicUrl));/*每次播放前要添加播放列表*/
                    mMediaController.addQueueItem(builder.build());
                }
            } catch (RemoteException e) {
                Logger.d(TAG, String.format("onConnected: Problem: %s", e.toString()));
                // The failure is rethrown unchecked, so it reaches the caller of the connection
                // callback.
                throw new RuntimeException(e);
            }

        }

    }
}
