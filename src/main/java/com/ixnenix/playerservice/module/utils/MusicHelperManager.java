/*
 * Keeps the app's single current login helper and relays login results and helper changes to its
 * listeners. setRoot records the storage root and passes it to the current helper. When the root
 * changes, setRoot loads a saved helper from that root on a worker thread, or falls back to a
 * fresh default helper preset with a playlist. setMusicHelper always hands the helper the current
 * root, so its later container changes are saved there. requestConnection checks the current
 * helper on a background thread, then either reports it as logged in or opens the login activity.
 */
package com.ixnenix.playerservice.module.utils;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.activity.MusicServiceLoginActivity;
import com.ixnenix.playerservice.module.model.Playlist;

import java.util.concurrent.CopyOnWriteArrayList;

public class MusicHelperManager {

    public interface MusicHelperManagerEvent {
        void onUserLogged(@NonNull AMusicLoginHelper helper);
        void onConnectionFailedOrCancelled(@NonNull AMusicLoginHelper helper);
        void onMusicHelperChanged(@Nullable AMusicLoginHelper newHelper);
    }
    private static final String TAG = MusicHelperManager.class.getCanonicalName();
    
    /**
     * The playlist a default helper starts with. getTracks fetches it through the path
     * "playlist/967947081".
     */
    public static final String DEEZER_PLAYLIST_ID = "967947081";

    private static MusicHelperManager mInstance;
    private AMusicLoginHelper mHelper;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a dispatch loop runs on
     * another thread. Each loop sees the list as it was when the loop started.
     */
    private CopyOnWriteArrayList<MusicHelperManagerEvent> mListeners = new CopyOnWriteArrayList<>();
    private String mRoot;


    public static MusicHelperManager getInstance() {
        GYMLog.d(TAG, "getInstance");
        if (mInstance == null) {
            mInstance = new MusicHelperManager();
        }
        return mInstance;
    }

    private MusicHelperManager() {
        // Private constructor, to make it singleton

    }

    public synchronized void setRoot(@Nullable final String root) {
        GYMLog.d(TAG, "setRoot root : " + root);
        // TextUtils.equals treats two nulls as equal, so setting null twice starts no reload.
        boolean doesChange = !(TextUtils.equals(mRoot, root));
        mRoot = root;
        if (mHelper !=null) {
            // The current helper takes the new root at once, and its setRootPath also starts a
            // save under that root.
            mHelper.setRootPath(mRoot);
        }
        if (doesChange) {
            Thread t = new Thread("setMusicHelperThread") {
                public void run() {
                    // Reading the file happens off the caller's thread. onMusicHelperChanged is
                    // therefore dispatched on this worker thread. A load for a root that changed
                    // again meanwhile is dropped: the later change loads its own.
                    synchronized (MusicHelperManager.this) {
                        if (TextUtils.equals(root, mRoot)) {
                            setMusicHelper(loadLastMusicLoginHelper(root));
                        }
                    }
                }
            };
            t.start();
        }
    }


    /**
     * Runs on a new thread, so onUserLogged listeners and the activity launch are invoked off the
     * caller's thread. Nothing is reported when no helper is set yet, for example before the first
     * setRoot load has finished.
     */
    public void requestConnection(@NonNull final Activity activity) {
        Thread t = new Thread("requestConnectionThread") {
            public void run() {
                GYMLog.d(TAG, "requestConnection");
                AMusicLoginHelper helper = MusicHelperManager.getInstance().getMusicHelper();
                if (helper != null) {
                    if (helper.isConnected(activity.getApplicationContext())) {
                        // Already have a connected helper, use it directly
                        onUserLogged(helper);
                    } else {
                        // Need connection, launch dedicated activity for that
                        MusicServiceLoginActivity.launch(activity);
                    }
                } else {
                    GYMLog.e(TAG, "requestConnection, helper is NULLLLL");
                }
            }
        };
        t.start();
    }








    /*
     * Observers management
     */
    public void addListener(@NonNull MusicHelperManagerEvent listener) {

        GYMLog.d(TAG, "addListener : " + listener);
        // The contains check keeps a listener from being registered, and so notified, twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(@NonNull MusicHelperManagerEvent listener) {
        mListeners.remove(listener);
    }



    /**
     * Never returns null. A null root, an empty root, a missing file and an unreadable file all
     * give the default helper.
     */
    private AMusicLoginHelper loadLastMusicLoginHelper(@Nullable String rootPath) {
        GYMLog.d(TAG, "loadLastMusicLoginHelper with root : " + rootPath);
        AMusicLoginHelper res = null;
        if (rootPath != null) {
            res = AMusicLoginHelper.readTrackContainerFromPersistenceFile(rootPath);
        }
        if (res == null) {
            res = getDefaultMusicHelper();
        }
        return res;
    }

    public @Nullable
    AMusicLoginHelper getMusicHelper() {
        GYMLog.d(TAG, "getMusicHelper mHelper : " + mHelper);
        return mHelper;
    }

    /**
     * helper must not be null, since setRootPath is called on it. Listeners hear only about a
     * different instance. Passing the current helper again just reapplies the root, which also
     * starts a save.
     */
    public void setMusicHelper(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "setMusicHelper helper : " + helper);
        boolean dispatchEvent = (helper != mHelper);
        mHelper = helper;
        mHelper.setRootPath(mRoot);

        if (dispatchEvent) {
            GYMLog.d(TAG, "setMusicHelper dispatch helper changed, mRoot :  " + mRoot);
            for (MusicHelperManagerEvent l: mListeners){
                l.onMusicHelperChanged(mHelper);
            }
        }

    }

    public void onUserLogged(@NonNull AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onUserLogged, helper : " + helper);
        for (MusicHelperManagerEvent l: mListeners){
            l.onUserLogged(helper);
        }
    }
    public void onConnectionFailedOrCancelled(@NonNull AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onConnectionFailedOrCancelled, helper : " + helper);
        for (MusicHelperManagerEvent l: mListeners){
            l.onConnectionFailedOrCancelled(helper);
        }
    }



    /**
     * Each call builds a new default instance, so it always differs from the current helper and
     * listeners are always notified.
     */
    public void logout() {
        setMusicHelper(this.getDefaultMusicHelper());
    }

    public void setDefaultMusicHelper() {
        setMusicHelper(getDefaultMusicHelper());
    }

    @NonNull
    private AMusicLoginHelper getDefaultMusicHelper() {
        GYMLog.d(TAG, "getDefaultMusicHelper");
        // No root is set on this instance yet, so setting the playlist saves nothing here. The
        // save happens once setMusicHelper passes the root.
        AMusicLoginHelper helper = new DefaultDeezerLoginHelper();
        helper.setPlayableContainer(new Playlist(DEEZER_PLAYLIST_ID, "default playlist", null));
        return helper;
    }

}
