/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * answers request paths from the small catalog file music-catalog.json on the class path
 * (kept in stubs/resources/). Its "serverUrl" setting is put in front of every relative
 * preview, picture and cover in the file.
 */
package com.garlemex.sdk.network.request;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

    static final String PATH_USER_PLAYLISTS = "user/me/playlists";
    static final String PATH_USER_ALBUMS = "user/me/albums";

    private static final String RESOURCE = "/music-catalog.json";

    private static JSONObject mCatalog;

    private Catalog() {
    }

    /**
     * @param path the request path, e.g. "user/me/playlists", "playlist/967947081", "album/302127".
     * @param signedIn whether the connection has a signed-in user (needed for "user/me/..." paths).
     * @return the JSON body for that path.
     */
    static String answer(String path, boolean signedIn) throws IOException, JSONException {
        if (path == null) {
            throw new IllegalArgumentException("Request without a path.");
        }
        JSONObject catalog = load();
        String serverUrl = catalog.getString("serverUrl");
        if (path.equals(PATH_USER_PLAYLISTS) || path.equals(PATH_USER_ALBUMS)) {
            if (!signedIn) {
                throw new IllegalStateException("No signed-in user for " + path);
            }
            String type = path.equals(PATH_USER_PLAYLISTS) ? "playlist" : "album";
            JSONArray items = catalog.getJSONArray(type + "s");
            JSONArray data = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                data.put(describe(items.getJSONObject(i), type, serverUrl));
            }
            return new JSONObject().put("data", data).put("total", data.length()).toString();
        }
        String[] parts = path.split("/");
        if (parts.length == 2 && (parts[0].equals("playlist") || parts[0].equals("album"))) {
            JSONArray items = catalog.getJSONArray(parts[0] + "s");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("id").equals(parts[1])) {
                    JSONArray tracks = item.getJSONArray("tracks");
                    JSONArray data = new JSONArray();
                    for (int j = 0; j < tracks.length(); j++) {
                        JSONObject track = tracks.getJSONObject(j);
                        data.put(new JSONObject()
                                .put("id", track.get("id"))
                                .put("title", track.getString("title"))
                                .put("preview", serverUrl + track.getString("preview"))
                                .put("type", "track"));
                    }
                    return describe(item, parts[0], serverUrl)
                            .put("tracks", new JSONObject().put("data", data)).toString();
                }
            }
        }
        throw new FileNotFoundException("Nothing in the catalog for " + path);
    }

    private static JSONObject describe(JSONObject item, String type, String serverUrl) throws JSONException {
        String imageKey = type.equals("playlist") ? "picture" : "cover";
        return new JSONObject()
                .put("id", item.get("id"))
                .put("title", item.getString("title"))
                .put(imageKey, serverUrl + item.getString(imageKey))
                .put("type", type);
    }

    private static synchronized JSONObject load() throws IOException, JSONException {
        if (mCatalog == null) {
            InputStream in = Catalog.class.getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new FileNotFoundException(RESOURCE + " is not on the class path.");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                mCatalog = new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        }
        return mCatalog;
    }
}
