/*
 * Keeps one piece of state, the registered listener list, and otherwise answers every call at once
 * without contacting anything. connect and the three content requests report only to the listener
 * passed with each call, while onContentChanged is the one path that reaches the registered
 * listeners. addListener and removeListener both tolerate the list being null, so a restored
 * helper works without any setup. Persistence writes and reads nothing, so a restored helper is
 * equivalent to a new one.
 */
package com.ixnenix.gym7.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Login helper for Spotify. No Spotify service is reachable from this build, so a login is always
 * refused: the listener is told the connection failed, on the main thread, and the caller falls
 * back to the default helper. With no account, every request reports an error.
 */
public class SpotifyLoginHelper extends AMusicLoginHelper {

    private static final String TAG = SpotifyLoginHelper.class.getCanonicalName();

    /**
     * Null after deserialization, hence the null checks.
     */
    private transient List<AMusicLoginHelperEvent> mListeners;

    public SpotifyLoginHelper() {
        super();
        mListeners = new ArrayList<>();
    }

    @Override
    public void connect(Activity activity, final LoginHelperEvent listener) {
        GYMLog.d(TAG, "connect, refused");
        // The failure is posted even when connect runs on the main thread. The listener therefore
        // hears of it only after connect has returned to its caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionFailedOrCancelled(SpotifyLoginHelper.this);
            }
        });
    }

    @Override
    public boolean isConnected(Context context) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

    }

    @Override
    public void addListener(AMusicLoginHelperEvent listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        // Duplicates are checked with equals, so a listener added twice is still notified only
        // once per content change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeListener(AMusicLoginHelperEvent listener) {
        if (mListeners != null) {
            // Removing a listener that was never added leaves the list unchanged.
            mListeners.remove(listener);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void getUserAlbums(AMusicLoginHelperEvent listener) {
        GYMLog.d(TAG, "getUserAlbums, no account");
        // Both callbacks run synchronously on the caller's thread, start before error. The
        // listener gets the same start/end pair as a real download would give, with nothing in
        // between.
        listener.onStartDownloadAlbums();
        listener.onErrorGettingAlbums();
    }

    @Override
    public void getUserPlaylists(AMusicLoginHelperEvent listener) {
        GYMLog.d(TAG, "getUserPlaylists, no account");
        listener.onStartDownloadPlaylists();
        listener.onErrorGettingPlaylists();
    }

    @Override
    public void getTracks(PlayableContainer container, AMusicLoginHelperEvent listener) {
        GYMLog.d(TAG, "getTracks, no account");
        listener.onStartDownloadTracks();
        listener.onErrorGettingTracks();
    }

    @Override
    protected void onContentChanged(PlayableContainer newContent) {
        if (mListeners != null) {
            // Only listeners registered through addListener are told. Listeners passed to connect
            // or to the content requests are not kept.
            for (AMusicLoginHelperEvent l : mListeners) {
                l.onContentChanged(newContent);
            }
        }
    }

    @Override
    protected void writeObjectForPersistence(ObjectOutputStream out) throws IOException {
        // Nothing to write: there is no account.
    }

    @Override
    protected void readObjectForPersistence(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Nothing to read.
    }
}
