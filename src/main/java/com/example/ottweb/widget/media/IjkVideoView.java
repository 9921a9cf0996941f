/*
 * A FrameLayout that plays a URI with an IjkMediaPlayer drawn onto a SurfaceView child. The
 * surface callback and openVideo each hand the display to the player, whichever of them comes
 * second, so a player made before or after the surface exists always draws on it. Calls made
 * before preparation are stored in fields (mTargetPlaying, mSeekWhenPrepared, mFastStart) and
 * carried out by the prepared listener. mPrepared gates every call that needs a prepared player.
 * setVideoURI or resume opens a video; release or stopPlayback frees it.
 */
package com.example.ottweb.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.example.ottweb.utils.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view holding a SurfaceView that shows an {@link IjkMediaPlayer}. setVideoURI opens the
 * video at once; the player is handed the surface when the surface exists, so playback does not
 * wait for it. start and seekTo made before the video is prepared take effect when it is.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    /**
     * Bound to the main looper, it delivers a failed open to onError later instead of inside
     * setVideoURI.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView mSurfaceView;
    /**
     * Set while the surface exists and null after surfaceDestroyed; openVideo gives it to a new
     * player only when it is non-null.
     */
    private SurfaceHolder mSurfaceHolder;
    private IMediaPlayer mMediaPlayer;
    private Uri mUri;
    /**
     * True from the prepared callback until release, stopPlayback or an error; a player that is
     * still preparing counts as not prepared.
     */
    private boolean mPrepared;
    /**
     * The playing state the caller asked for. start sets it even before preparation, and the
     * prepared callback then starts playback; pause, completion, errors and stopPlayback clear it.
     */
    private boolean mTargetPlaying;
    private boolean mFastStart;
    /**
     * A seek in milliseconds waiting for preparation; 0 means none.
     */
    private int mSeekWhenPrepared;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) {
                    // A player opened before the surface existed gets its display here.
                    mMediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    // Detaching stops the player from keeping a holder whose surface is gone; a
                    // later surfaceCreated attaches the new one.
                    mMediaPlayer.setDisplay(null);
                }
            }
        });
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A seek stored for the previous URI does not carry over to the new one.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Passing false frees the old player but keeps mTargetPlaying, so a start called before
        // setVideoURI still starts the new video once it is prepared.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        // The steps run in this order: fast start, then the caller's listener, then the stored
        // seek, then a start if one was asked for. The isPlaying check keeps a fast-started video
        // from being started twice. For example, seekTo(5000) before preparation is applied here
        // and reset to 0.
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mFastStart) {
                mp.start();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mSeekWhenPrepared > 0) {
                mp.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mTargetPlaying && !mp.isPlaying()) {
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            // Clearing the target means a finished video is not started again just because start
            // had been called earlier.
            mTargetPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnErrorListener(this::onError);
        // If the surface does not exist yet, surfaceCreated sets the display later.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        try {
            mMediaPlayer.setDataSource(mUri.toString());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.d(TAG, "unable to open ", mUri, ": ", e);
            // Reported later, as a player reports a failed preparation, so that listeners set
            // after setVideoURI hear of it.
            final IMediaPlayer failed = mMediaPlayer;
            mHandler.post(() -> {
                // The identity check drops the error if setVideoURI or release has replaced or
                // freed this player before the post runs. Otherwise onError is called with what 1
                // and extra 0.
                if (failed == mMediaPlayer) {
                    onError(failed, 1, 0);
                }
            });
        }
    }

    /**
     * Clears both states so neither start nor resume calls into the failed player. It returns true
     * when no listener is set, and otherwise returns the listener's answer.
     */
    private boolean onError(IMediaPlayer mp, int what, int extra) {
        mPrepared = false;
        mTargetPlaying = false;
        return mOnErrorListener == null || mOnErrorListener.onError(mp, what, extra);
    }

    /**
     * Before preparation only the wish is recorded, and the prepared callback starts playback.
     */
    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
        mTargetPlaying = true;
    }

    /**
     * Clearing the target also cancels a start still waiting for preparation.
     */
    public void pause() {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mTargetPlaying = false;
    }

    /**
     * Goes on from a pause; a video whose player is gone or failed is opened again.
     */
    public void resume() {
        // Any other case, including a player still preparing, goes through openVideo: it does
        // nothing when no URI was set, and otherwise it frees the current player and opens the URI
        // again. Unlike setVideoURI, it keeps a stored seek.
        if (mMediaPlayer != null && mPrepared) {
            start();
        } else {
            openVideo();
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // stop is called only on a prepared player; release is called in every case.
            if (mPrepared) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
            mTargetPlaying = false;
        }
    }

    /**
     * Releases the player; with clearTargetState a pending start is dropped too.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (clearTargetState) {
            mTargetPlaying = false;
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Returns -1 when no prepared player exists. The player's long value is cast to int.
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        // Returns 0 when no prepared player exists, so callers see the start of the video.
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Only the last seek made before preparation is kept.
            mSeekWhenPrepared = msec;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            // Without a player the volume is dropped, and a player opened later does not receive
            // it.
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Sets the size of the video picture; the surface scales it to the view. Sizes not above 0
     * are ignored.
     */
    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            mSurfaceView.getHolder().setFixedSize(width, height);
        }
    }

    /**
     * With fast start on, the video starts as soon as it is prepared, without waiting for start.
     */
    public void setFastStart(boolean fastStart) {
        mFastStart = fastStart;
    }

    /**
     * Paints the surface black so the last frame is not left on it. Only a surface no player
     * holds can be drawn on.
     */
    public void clearSurface() {
        if (mSurfaceHolder != null && mMediaPlayer == null) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            // lockCanvas returns null when the surface cannot be drawn on, and then nothing is
            // painted.
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
