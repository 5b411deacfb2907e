/*
 * Implements the login helper with no user sign-in. connect and isConnected both build a
 * DeezerConnect with the fixed app id and report success. getTracks maps an Album or a Playlist to
 * an API path and runs it through AsyncDeezerTask. A handler made for that request parses the JSON
 * reply into Track objects for the listener that asked. The helper writes nothing extra to the
 * persistence file beyond the base container.
 */
package com.ixnenix.playerservice.module.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.Album;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.model.Playlist;
import com.ixnenix.playerservice.module.model.Track;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deezer default login helper class, using publicly available url to access music
 * User don't need to login. But didn't have right to get user's albums / playlists.
 */
public class DefaultDeezerLoginHelper extends AMusicLoginHelper {

    private static final String TAG = DefaultDeezerLoginHelper.class.getCanonicalName();

    public static final String DEEZER_APP_ID = "YOUR_DEEZER_APP_ID";

    /**
     * Rebuilt on every connect or isConnected call. getTracks passes whatever was built last, so
     * one of those two calls must run before it.
     */
    private DeezerConnect mDeezerConnect;
    private List<AMusicLoginHelperEvent> mListeners = new ArrayList<>();



    public DefaultDeezerLoginHelper() {
        super();
        // Nothing needed here
    }



    @Override
    public void connect(@NonNull Activity activity, LoginHelperEvent listener) {
        GYMLog.d(TAG, "connect");
        mDeezerConnect = new DeezerConnect(activity.getApplicationContext(), DEEZER_APP_ID );
        // No sign-in screen is involved, so success is reported to the listener synchronously,
        // before connect returns.
        listener.onUserLogged(this);
    }

    @Override
    public boolean isConnected(@NonNull Context context) {
        GYMLog.d(TAG, "isConnected");
        // Always returns true. The call also creates the connection object, so a requestConnection
        // check leaves getTracks ready to use.
        mDeezerConnect = new DeezerConnect(context, DEEZER_APP_ID);
        return true;
    }
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

    }
    @Override
    public void addListener(@NonNull AMusicLoginHelperEvent listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull AMusicLoginHelperEvent listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void getUserAlbums(@NonNull AMusicLoginHelperEvent listener) {

    }

    @Override
    public void getUserPlaylists(@NonNull AMusicLoginHelperEvent listener) {

    }

    @Override
    public void getTracks(@NonNull PlayableContainer container, @NonNull AMusicLoginHelperEvent listener) {
        GYMLog.d(TAG, "getTracks");
        DeezerRequest request;
        String url = null;
        // Example: an Album with id 42 gives the path "album/42". Any other kind of container
        // leaves url null, and the method returns without calling the listener, so the caller gets
        // neither tracks nor an error.
        if (container instanceof Album) {
            url = "album/" + ((Album) container).getId();
        } else if (container instanceof Playlist) {
            url = "playlist/" + ((Playlist) container).getId();
        }
        GYMLog.d(TAG, "getTracks, for path : " + url);
        if (!TextUtils.isEmpty(url)) {
            request = new DeezerRequest(url);
            // Each request gets its own handler carrying the requesting listener, so the reply
            // goes to the caller of getTracks and not to mListeners.
            AsyncDeezerTask asyncDeezerTask = new AsyncDeezerTask(mDeezerConnect, new MyDeezerRequestHandler(listener));
            asyncDeezerTask.execute(request);
        }
    }

    @Override
    protected void onContentChanged(@Nullable PlayableContainer newContent) {

    }



    @Override
    protected void writeObjectForPersistence(ObjectOutputStream out) throws IOException {
        // Nothing to write here
    }

    @Override
    protected void readObjectForPersistence(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Nothing to read here
    }

    /**
     * Inner class, so it uses the outer TAG. Each reply ends in exactly one of onTracksObtained or
     * onErrorGettingTracks on the listener it was built with.
     */
    private class MyDeezerRequestHandler implements RequestListener {

        private AMusicLoginHelperEvent mListener;
        public MyDeezerRequestHandler(AMusicLoginHelperEvent listener) {
            mListener = listener;
        }

        @Override
        public void onComplete(String response, Object requestId) {

            Log.d(TAG, "RequestListener, onComplete, arg0 : " + response);
            Log.d(TAG, "RequestListener, onComplete, arg1 : " + requestId);
            List<Track> res = new ArrayList<>();
            String id, previewUrl;
            try {
                JSONObject json_res = new JSONObject(response);
                // Expects {"tracks":{"data":[{"id":...,"preview":...}]}}. A missing key throws
                // JSONException, which the listener gets as an error.
                JSONArray array = json_res.getJSONObject("tracks").getJSONArray("data");
                // Every entry needs both "id" and "preview". getString turns a numeric id such as
                // 42 into "42", and a single bad entry drops the whole list through the catch.
                for(int i = 0 ; i<array.length() ; i++){
                    JSONObject track = array.getJSONObject(i);
                    id = track.getString("id");
                    previewUrl = track.getString("preview");
                    Track t = new Track(id, previewUrl);
                    res.add(t);
                }
                // An empty data array gives onTracksObtained with an empty list, not an error.
                mListener.onTracksObtained(res);
            }catch (JSONException e) {
                Log.e(TAG, "RequestListener, onComplete exception", e);
                mListener.onErrorGettingTracks();
            }

        }

        @Override
        public void onException(Exception e, Object requestId) {
            // Request and network failures get the same error callback as a malformed reply, so
            // the listener cannot tell the two apart.
            Log.e(TAG, "RequestListener, onException", e);
            mListener.onErrorGettingTracks();
        }
    }
}
