/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * turns a list body ({"data":[...]} of playlists or albums) into a List of model objects for
 * onResult; any other body goes to onUnparsedResult.
 */
package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.Album;
import com.garlemex.sdk.model.Playlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequestListener implements RequestListener {

    @Override
    public void onComplete(String response, Object requestId) {
        List<Object> result = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String type = item.getString("type");
                if (type.equals("playlist")) {
                    result.add(new Playlist(item.getLong("id"), item.getString("title"), item.getString("picture")));
                } else if (type.equals("album")) {
                    result.add(new Album(item.getLong("id"), item.getString("title"), item.getString("cover")));
                } else {
                    onUnparsedResult(response, requestId);
                    return;
                }
            }
        } catch (JSONException e) {
            onUnparsedResult(response, requestId);
            return;
        }
        onResult(result, requestId);
    }

    public abstract void onResult(Object result, Object requestId);

    public abstract void onUnparsedResult(String response, Object requestId);
}
