/*
 * Abstract player base: subclasses load media, report state, seek and set volume, and supply the
 * protected steps behind play, pause and stop.
 */
package com.example.ottweb.service.music;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

/**
 * The player the music service drives. play, pause and stop hand on to the subclass's
 * onPlay, onPause and onStop.
 */
public abstract class PlayerAdapter {

    /**
     * The context is taken for the subclasses' players; this class keeps none.
     */
    public PlayerAdapter(Context context) {
    }

    public abstract void playFromMedia(MediaMetadataCompat metadata);

    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract boolean isPlaying();

    /**
     * final, so callers always go through these entry points and subclasses change behavior only
     * in the protected steps.
     */
    public final void play() {
        onPlay();
    }

    public final void pause() {
        onPause();
    }

    public final void stop() {
        onStop();
    }

    protected abstract void onPlay();

    protected abstract void onPause();

    protected abstract void onStop();

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);
}
