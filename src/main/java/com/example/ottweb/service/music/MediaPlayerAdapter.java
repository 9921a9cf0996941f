/*
 * Plays one media URL at a time with an IjkMediaPlayer and reports playback state to a
 * PlaybackInfoListener. playFromMedia takes the URI from the metadata. playUrl then either resumes
 * the existing player when the URL is unchanged, or releases it, builds a new one and prepares it
 * asynchronously, starting playback once it is prepared. Every state change goes through
 * setNewState, which records the state, picks the position and the allowed actions, and sends a
 * PlaybackStateCompat to the listener. A seek made while not playing is reported until playback
 * resumes.
 */
package com.example.ottweb.service.music;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.example.ottweb.utils.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Exposes the functionality of the {@link IjkMediaPlayer}
 * and implements the {@link PlayerAdapter}.
 */
public final class MediaPlayerAdapter extends PlayerAdapter {

    private final String TAG = MediaPlayerAdapter.class.getSimpleName();

    /**
     * Null before the first load and after release, and every public method checks for that.
     */
    private IjkMediaPlayer mMediaPlayer;
    /**
     * URL of the loaded media, which playUrl compares to decide whether to reload. It is null when
     * the metadata has no URI.
     */
    private String mMediaUrl;
    private PlaybackInfoListener mPlaybackInfoListener;
    /**
     * Starts at 0 (PlaybackStateCompat.STATE_NONE), which getAvailableActions handles in its
     * default branch.
     */
    private int mState;
    private boolean mCurrentMediaPlayedToCompletion;

    /**
     * -1 means no pending seek. Any other value is a position sought while not playing, and it is
     * reported in place of the player's position until the state becomes PLAYING.
     */
    private int mSeekWhileNotPlaying = -1;

    MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        mPlaybackInfoListener = listener;
    }

    private void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new IjkMediaPlayer();
            // The listener hears about completion first, and then gets the PAUSED state report.
            mMediaPlayer.setOnCompletionListener(mp -> {
                mPlaybackInfoListener.onPlaybackCompleted();
                // A finished track is reported as paused.
                setNewState(PlaybackStateCompat.STATE_PAUSED);
            });
            mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                // This flag logs the start and the end of each buffering episode once. For
                // example, updates of 20, 50 and 100 give one "buffering" log and then one "done"
                // log.
                private boolean isShowBufferingTips = false;

                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    /**
                     * 播放缓冲的提示
                     */
                    if (percent < 100) {
                        if (!isShowBufferingTips) {
                            Logger.d(TAG, "mMediaPlayer 正在缓冲，请稍候");
                            isShowBufferingTips = true;
                        }
                    } else {
                        if (isShowBufferingTips) {
                            Logger.d(TAG, "mMediaPlayer 缓冲完成");
                        }
                        isShowBufferingTips = false;
                    }
                }
            });
        }
    }

    private MediaMetadataCompat mCurrentMedia;

    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        Logger.d(TAG, "playFromMedia");
        mCurrentMedia = metadata;
        final Uri mediaUri = metadata.getDescription().getMediaUri();
        // A null URI gives a null URL. playUrl then builds a player but sets no data source, so
        // nothing plays.
        final String mediaUrl = mediaUri == null ? null : mediaUri.toString();
        playUrl(mediaUrl);
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    private void playUrl(String mediaUrl) {
        Logger.d(TAG, "playUrl mediaUrl = " + mediaUrl);
        // TextUtils.equals treats two nulls as equal, so repeated null URLs count as unchanged.
        boolean mediaChanged = !TextUtils.equals(mediaUrl, mMediaUrl);
        if (mCurrentMediaPlayedToCompletion) {
            // The player was stopped and released, so force a reload of the media.
            mediaChanged = true;
            mCurrentMediaPlayedToCompletion = false;
        }
        if (!mediaChanged) {
            if (!isPlaying()) {
                play();
            }
            return;
        } else {
            // The old player is released before the new one is built, so the two never play
            // together.
            release();
        }

        mMediaUrl = mediaUrl;

        initializeMediaPlayer();

        Logger.d(TAG, "setDataSource mMediaUrl = " + mMediaUrl);
        // The listener is attached before prepareAsync, so it is in place when preparation
        // finishes. It reports the duration and then starts playback.
        mMediaPlayer.setOnPreparedListener((iMediaPlayer) -> {
            mPlaybackInfoListener.onPlayPrepared(iMediaPlayer.getDuration());
            play();
        });

        if (!TextUtils.isEmpty(mMediaUrl)) {
            try {
                mMediaPlayer.setDataSource(mMediaUrl);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Any failure to open or prepare is rethrown unchecked to the caller of
                // playFromMedia.
                throw new RuntimeException("Failed to open url: " + mMediaUrl, e);
            }
        }
    }

    @Override
    public void onStop() {
        // The state is updated whether or not the player has been created.
        setNewState(PlaybackStateCompat.STATE_STOPPED);
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    protected void onPlay() {
        Logger.d(TAG, "onPlay");
        // Without a player this does nothing and reports no state. A player that is already
        // playing is still reported as PLAYING.
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                Logger.d(TAG, "MediaPlayer isNotPlaying");
                mMediaPlayer.start();
            }
            setNewState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        // Pausing a player that is not playing leaves the state unchanged and sends no report.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    // This is the main reducer for the player state machine.
    private void setNewState(@PlaybackStateCompat.State int newState) {
        mState = newState;

        // After a stop the media must be reloaded on the next play.
        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;
        }

        final long reportPosition;
        // Example: seekTo(30000) while paused sets the pending value to 30000, and the PAUSED
        // report shows 30000. The next PLAYING report also shows 30000 and then clears the value,
        // so later reports use getCurrentPosition.
        if (mSeekWhileNotPlaying >= 0) {
            reportPosition = mSeekWhileNotPlaying;

            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                mSeekWhileNotPlaying = -1;
            }
        } else {
            reportPosition = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        }

        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        // A speed of 1.0 and the elapsedRealtime timestamp let clients extrapolate the position
        // between reports.
        stateBuilder.setState(mState, reportPosition, 1.0f, SystemClock.elapsedRealtime());
        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    private long getAvailableActions() {
        // These four actions are offered in every state, and the switch adds the ones that depend
        // on the state.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            // Covers the initial STATE_NONE and any state other than the three above.
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    @Override
    public void seekTo(long position) {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                // The position is stored only when not playing. The int cast truncates values
                // beyond the int range.
                mSeekWhileNotPlaying = (int) position;
            }
            mMediaPlayer.seekTo((int) position);
            // Set the state (to the current state) because the position changed and should
            // be reported to clients.
            setNewState(mState);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            // The same volume goes to both channels, and the call is ignored when there is no
            // player.
            mMediaPlayer.setVolume(volume, volume);
        }
    }
}
