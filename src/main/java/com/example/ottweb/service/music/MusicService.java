/*
 * Media-session music player run as a service. onCreate builds the session, publishes its token
 * for browser clients and creates the player; session callbacks turn controller commands into
 * player calls. addQueueItem only records a URL and play starts it; stop deactivates the session
 * without forgetting the URL, so a later play restarts it. Player reports come back through
 * MediaPlayerListener as playback state, a completion event and a duration event.
 */
package com.example.ottweb.service.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.example.ottweb.utils.Logger;
import com.example.ottweb.utils.MusicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Background music service that MusicManager connects to. The controller queues the URL to play
 * next with addQueueItem, then sends play; pause, stop and seekTo drive the same player. The
 * prepared duration and the end of a track go back as session events.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Also used as the session tag and the browser root id.
     */
    private final String TAG = MusicService.class.getSimpleName();

    private MediaSessionCompat mSession;
    /**
     * Created in onCreate with the listener that feeds its reports back to the session.
     */
    private PlayerAdapter mPlayback;
    /**
     * The media queued by the last addQueueItem, played by the next play.
     */
    private MediaMetadataCompat mPreparedMedia;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mSession.setCallback(new MediaSessionCallback());
        // Queue commands must be declared, or the controller's addQueueItem is refused.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Publishing the token is what lets MusicManager's browser connect and obtain a
        // controller.
        setSessionToken(mSession.getSessionToken());
        mPlayback = new MediaPlayerAdapter(this, new MediaPlayerListener());
        Logger.d(TAG, "onCreate: MusicService creating MediaSession and MediaPlayerAdapter");
    }

    @Override
    public void onDestroy() {
        // The player stops while the session still exists, so any state it reports then reaches a
        // live session; super.onDestroy runs last.
        mPlayback.stop();
        mSession.release();
        Logger.d(TAG, "onDestroy: MediaPlayerAdapter stopped, and MediaSession released");
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A non-null root accepts every client; null would refuse the connection.
        return new BrowserRoot(TAG, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The music is played by URL; there is nothing to browse.
        result.sendResult(new ArrayList<>());
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            Logger.d(TAG, "onAddQueueItem url = " + description.getMediaUri());
            // A description without a URI gives a null id and URI, which play then hands to the
            // player as they are.
            String url = description.getMediaUri() == null ? null : description.getMediaUri().toString();
            // Each call replaces the previous item, so only the latest URL is kept, not a queue.
            mPreparedMedia = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, url)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url)
                    .build();
        }

        @Override
        public void onPlay() {
            Logger.d(TAG, "onPlay");
            // play before any addQueueItem does nothing.
            if (mPreparedMedia == null) {
                return;
            }
            // The session is activated on the first play and again after onStop turned it off.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
            // Metadata is set before playing so controllers can read the URL of what starts.
            mSession.setMetadata(mPreparedMedia);
            mPlayback.playFromMedia(mPreparedMedia);
        }

        @Override
        public void onPause() {
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayback.seekTo(pos);
        }
    }

    private class MediaPlayerListener implements PlaybackInfoListener {

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            mSession.setPlaybackState(state);
        }

        @Override
        public void onPlaybackCompleted() {
            // No extras: the event alone tells MusicManager the track finished.
            mSession.sendSessionEvent(MusicManager.SESSION_EVENT_PLAY_COMPLETED, null);
        }

        @Override
        public void onPlayPrepared(long duration) {
            // Duration in milliseconds under EXTRA_METADATA_DURATION, e.g. 215000 for a 3:35
            // track.
            Bundle extras = new Bundle();
            extras.putLong(MusicManager.EXTRA_METADATA_DURATION, duration);
            mSession.sendSessionEvent(MusicManager.SESSION_EVENT_METADATA_DURATION, extras);
        }
    }
}
