/*
 * Defines the base for a music login helper that holds the container to play and saves itself to
 * disk with Java serialization. Changing the container or the root path starts a background
 * thread. That thread serializes the whole helper into music_helper/music_helper_persistence_file
 * under the root, and the static reader restores a helper from that file. The custom writeObject
 * and readObject handle the container first and then pass the same stream to the subclass hooks,
 * so a subclass must read its own data in the order it wrote it. Reads and writes both lock on the
 * class, so only one of them touches the file at a time.
 */
package com.ixnenix.playerservice.module.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.Album;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.model.Playlist;
import com.ixnenix.playerservice.module.model.Track;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * mRootPath is transient and readObject does not set it, so a restored helper has a null root
 * until setRootPath runs. Until then, container changes on it are kept in memory and not saved.
 */
public abstract class AMusicLoginHelper implements Serializable {

    /**
     * Observers interface
     */
    public interface LoginHelperEvent {
        /**
         * Receives the result of connect. A helper may call it before connect returns, as
         * DefaultDeezerLoginHelper does.
         */
        void onUserLogged(@NonNull AMusicLoginHelper helper);
        void onConnectionFailedOrCancelled(@NonNull AMusicLoginHelper helper);
    }

    /**
     * Callbacks for content changes and for the album, playlist and track requests. Each kind of
     * request has a start callback, an error callback and a callback that carries the result list.
     */
    public interface AMusicLoginHelperEvent {
        void onContentChanged(PlayableContainer newContainer);
        void onStartDownloadPlaylists();
        void onErrorGettingPlaylists();
        void onUserPlaylistsObtained(@NonNull List<Playlist> res);
        void onStartDownloadAlbums();
        void onErrorGettingAlbums();
        void onUserAlbumsObtained(@NonNull List<Album> res);

        void onStartDownloadTracks();
        void onErrorGettingTracks();
        void onTracksObtained(@NonNull List<Track> tracks);

    }

    private static final transient String TAG = AMusicLoginHelper.class.getCanonicalName();

    /**
     * The only base-class state that serialization stores. It is written first and read first.
     */
    private PlayableContainer mContainerToPlay;
    transient private String mRootPath;


    private static final transient String MUSIC_HELPER_FOLDER = "music_helper";
    private static final transient String LAST_MUSIC_HELPER_PERSISTENCE_FILENAME = "music_helper_persistence_file";

    // Utils methods
    public void setPlayableContainer(@Nullable PlayableContainer newContainer) {
        GYMLog.d(TAG, "setPlayableContainer, container : " + newContainer);
        // The change test compares references, not equals. An equal but distinct container still
        // notifies the subclass and starts a save, while passing the same instance again does
        // nothing. Passing null notifies the subclass, but nothing is saved, because the writer
        // skips a null container.
        boolean dispatchChange = (newContainer != mContainerToPlay);

        mContainerToPlay = newContainer;
        if (dispatchChange) {
            onContentChanged(mContainerToPlay);

            // Uses the field, not a parameter, so while the root is unset the save is skipped and
            // only the in-memory value changes.
            writeInPersistenceFileAsync(mRootPath);
        }
    }
    public @Nullable PlayableContainer getPlayableContainer() {
        return mContainerToPlay;
    }
    /**
     * Saves under the new root even when the path has not changed, so the file appears as soon as
     * both a root and a container are known.
     */
    public void setRootPath(String newPath) {
        GYMLog.d(TAG, "setRootPath root : " + newPath);
        mRootPath = newPath;
        writeInPersistenceFileAsync(newPath);
    }

    /*
     * Abstract methods
     */
    abstract public void connect(@NonNull Activity activity, LoginHelperEvent listener);
    abstract public boolean isConnected(@NonNull Context context);
    abstract public void onNewIntent(Intent intent);
    abstract public void onActivityResult(int requestCode, int responseCode, Intent intent);
    abstract public void addListener(@NonNull AMusicLoginHelperEvent listener);
    abstract public void removeListener(@NonNull AMusicLoginHelperEvent listener);
    abstract public void onDestroy();
    abstract public void getUserAlbums(@NonNull AMusicLoginHelperEvent listener);
    abstract public void getUserPlaylists(@NonNull AMusicLoginHelperEvent listener);
    abstract public void getTracks(@NonNull PlayableContainer container, @NonNull AMusicLoginHelperEvent listener);

    /**
     * To be called when PlayableContainer changes.
     */
    protected abstract void onContentChanged(@Nullable PlayableContainer newContent);


    /*
     * Persitence management
     */
    /*
    * Read and Write in Object
    */
    private void writeObject(ObjectOutputStream out) throws IOException {
        GYMLog.d(TAG, "writeObject START");
        // readObject must consume the container first and then the subclass data, in this same
        // order, or the cast or the subclass read fails.
        out.writeObject(mContainerToPlay);

        writeObjectForPersistence(out);
        GYMLog.d(TAG, "writeObject DONE");
    }

    /**
     * Write method to override.
     * It should write all useful data in persistence file.
     */
    protected abstract void writeObjectForPersistence(ObjectOutputStream out) throws IOException;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        GYMLog.d(TAG, "readObject START");
        // Any mismatch with what writeObject stored throws here, and the static reader then
        // deletes the file.
        mContainerToPlay = (PlayableContainer)in.readObject();

        readObjectForPersistence(in);
        GYMLog.d(TAG, "readObject DONE");
    }

    /**
     * Read method to override.
     * It should read all useful data in persistence file.
     */
    protected abstract void readObjectForPersistence(ObjectInputStream in) throws IOException, ClassNotFoundException;

    /**
     * Returns null for an empty root or on any read failure. The path is the same with or without
     * a trailing slash: "/data/x" and "/data/x/" both give
     * "/data/x/music_helper/music_helper_persistence_file". Synchronized on the class, as the
     * writes are, so a read never sees a file half written.
     */
    public static synchronized @Nullable
    AMusicLoginHelper readTrackContainerFromPersistenceFile(@Nullable String rootPath) {
        AMusicLoginHelper res = null;
        if (TextUtils.isEmpty(rootPath)) {
            GYMLog.d(TAG, "readTrackContainerFromPersistenceFile BLOCK root : " + rootPath);
        } else {
            String filePath;
            if (!rootPath.endsWith("/")) {
                filePath = rootPath +  "/" + MUSIC_HELPER_FOLDER + "/" + LAST_MUSIC_HELPER_PERSISTENCE_FILENAME;
            } else {
                filePath =  rootPath + MUSIC_HELPER_FOLDER + "/" + LAST_MUSIC_HELPER_PERSISTENCE_FILENAME;
            }
            GYMLog.d(TAG, "readTrackContainerFromPersistenceFile START with path :" + filePath);
            // The cast checks only the base type, so whichever subclass was saved is the class
            // that comes back.
            try (FileInputStream fileIn = new FileInputStream(filePath)) {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                res = (AMusicLoginHelper)in.readObject();
                in.close();
                fileIn.close();
            } catch (Exception e) {
                // A missing file does not exist, so nothing is deleted and null is returned. A
                // file that fails to deserialize or cast is deleted, so the next load falls back
                // instead of failing on the same bytes again.
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
                GYMLog.e(TAG, "readTrackContainerFromPersistenceFile exception", e);
                return null;
            }
            GYMLog.d(TAG, "readTrackContainerFromPersistenceFile DONE, res : " + res);

        }

        return res;
    }
    /**
     * Starts a new thread on each call. Nothing is saved when the folder is null or empty, or when
     * there is no container.
     */
    private void writeInPersistenceFileAsync(@Nullable final String folderPath) {
        // The container is checked here, on the caller's thread, but the object is serialized
        // later on the worker thread. The file therefore holds the state current when that thread
        // runs.
        if (!(TextUtils.isEmpty(folderPath) || mContainerToPlay == null)) {
            new Thread("writeInPersistenceFileAsyncThread") {
                public void run() {
                    // One write at a time, and no read meanwhile: two writes on the same file
                    // interleave and corrupt it.
                    synchronized (AMusicLoginHelper.class) {
                        try {
                            String folder ;
                            if (!folderPath.endsWith("/")) {
                                folder = folderPath + "/" + MUSIC_HELPER_FOLDER;
                            } else {
                                folder = folderPath + MUSIC_HELPER_FOLDER;
                            }
                            File f = new File(folder);
                            if (!f.exists()) {
                                // mkdir creates only the last folder level, so the root must
                                // already exist. If it does not, opening the file fails and the
                                // exception is only logged.
                                f.mkdir();
                            }
                            String filePath = folder + "/" + LAST_MUSIC_HELPER_PERSISTENCE_FILENAME;
                            File file = new File(filePath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            GYMLog.d(TAG, "writeInPersistenceFileAsync START, folderPath : " + filePath);
                            // FileOutputStream truncates the file, so each save replaces the whole
                            // previous content.
                            try (FileOutputStream fileOut = new FileOutputStream(file)) {
                                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                                out.writeObject(AMusicLoginHelper.this);
                                out.close();
                                fileOut.close();
                            }
                            GYMLog.d(TAG, "writeInPersistenceFileAsync DONE");
                        } catch (Exception e) {
                            GYMLog.e(TAG, "writeInPersistenceFileAsync exception", e);
                        }
                    }
                }
            }.start();
        } else {
            GYMLog.d(TAG, "writeInPersistenceFileAsync block, root :" + folderPath + ", container : " + mContainerToPlay);
        }
    }
}
