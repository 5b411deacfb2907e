package com.ixnenix.playerservice.module.player;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ixnenix.mymodule.app.GYMLog;

import java.io.IOException;

/**
 * A MediaPlayer that prepares itself asynchronously and remembers whether it should play once it
 * is prepared. start and pause may be called at any time: before preparation ends they only change
 * the wanted state, which onPrepared then applies. After stop, the next start prepares again.
 */
public class CustomPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {

    private static final String TAG = CustomPlayer.class.getCanonicalName();

    private static final int STATE_NOT_PREPARED = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;

    private int mState = STATE_NOT_PREPARED;
    private boolean mPlayWhenPrepared = false;

    /**
     * Plays a raw resource of the app, e.g. R.raw.gong128, through its android.resource uri.
     */
    public CustomPlayer(Context context, int rawRes) throws IOException {
        this(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rawRes));
    }

    /**
     * Plays a local or remote uri, e.g. a track preview url.
     */
    public CustomPlayer(Context context, Uri uri) throws IOException {
        super();
        setDataSource(context, uri);
        setOnPreparedListener(this);
    }

    /**
     * Prepares if needed and keeps the player paused.
     */
    public synchronized void prepareAsyncAndPause() {
        GYMLog.d(TAG, "prepareAsyncAndPause, state : " + mState);
        mPlayWhenPrepared = false;
        if (mState == STATE_PREPARED) {
            if (isPlaying()) {
                super.pause();
            }
        } else {
            prepareIfNeeded();
        }
    }

    /**
     * Prepares if needed and plays. fromStart true replays the sound from its beginning (gong,
     * metronome); false goes on from where it was paused (song).
     */
    public synchronized void prepareAsyncAndStart(boolean fromStart) {
        GYMLog.d(TAG, "prepareAsyncAndStart, fromStart : " + fromStart + ", state : " + mState);
        if (mState == STATE_PREPARED) {
            if (fromStart) {
                seekTo(0);
            }
            super.start();
        } else {
            // A freshly prepared player starts at the beginning anyway.
            mPlayWhenPrepared = true;
            prepareIfNeeded();
        }
    }

    public synchronized boolean isPlayerReady() {
        return mState == STATE_PREPARED;
    }

    @Override
    public synchronized void start() {
        if (mState == STATE_PREPARED) {
            super.start();
        } else {
            mPlayWhenPrepared = true;
            prepareIfNeeded();
        }
    }

    @Override
    public synchronized void pause() {
        // MediaPlayer only accepts pause while started; before that only the wish changes.
        mPlayWhenPrepared = false;
        if (mState == STATE_PREPARED && isPlaying()) {
            super.pause();
        }
    }

    @Override
    public synchronized void stop() {
        mPlayWhenPrepared = false;
        if (mState == STATE_PREPARED) {
            super.stop();
            // A stopped MediaPlayer must be prepared again before it can play.
            mState = STATE_NOT_PREPARED;
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        GYMLog.d(TAG, "onPrepared, playWhenPrepared : " + mPlayWhenPrepared);
        mState = STATE_PREPARED;
        if (mPlayWhenPrepared) {
            super.start();
        }
    }

    private void prepareIfNeeded() {
        if (mState == STATE_NOT_PREPARED) {
            mState = STATE_PREPARING;
            prepareAsync();
        }
    }
}
