/*
 * Reports from a player to the service: state changes, end of media and the prepared duration.
 */
package com.example.ottweb.service.music;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * What a {@link PlayerAdapter} reports to the service that drives it.
 */
public interface PlaybackInfoListener {

    void onPlaybackStateChange(PlaybackStateCompat state);

    void onPlaybackCompleted();

    /**
     * @param duration the prepared media's duration in milliseconds
     */
    void onPlayPrepared(long duration);
}
