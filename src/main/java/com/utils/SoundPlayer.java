/*
 * Plays sounds from URIs on one MediaPlayer, made on first use, which registers this object as its
 * completion listener. play() reuses the player through reset(), and release() frees it and clears
 * the field. onCompletion calls release() only when releaseRequested is set, so a release can be
 * requested without cutting a sound short.
 */
package com.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.reporting.errors.ErrorReporter;

import java.io.IOException;

/**
 * Plays one sound at a time through one MediaPlayer. Once releaseRequested is set, the player is
 * released when the sound playing ends.
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener {

    public boolean releaseRequested;
    public MediaPlayer mediaPlayer;
    private final Context mContext;

    public SoundPlayer(Context context) {
        mContext = context;
    }

    /**
     * Stops the sound playing, if any, and plays the one at uri; a null uri plays nothing.
     */
    public void play(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
            } else {
                // reset() returns a used player to its idle state, which is the state in which
                // setDataSource is accepted.
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(mContext, uri);
            // prepare() is synchronous, so start() can follow on the same thread; a source that
            // fails to load is only passed to ErrorReporter.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (releaseRequested) {
            release();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
