/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * keeps the access token of a DeezerConnect in SharedPreferences.
 */
package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String PREFS_NAME = "garlemex-sdk-session";

    public void save(DeezerConnect connect, Context context) {
        getPrefs(context).edit().putString(DeezerConnect.KEY_ACCESS_TOKEN, connect.getAccessToken()).apply();
    }

    /** @return true if a saved session was loaded into the connection. */
    public boolean restore(DeezerConnect connect, Context context) {
        String token = getPrefs(context).getString(DeezerConnect.KEY_ACCESS_TOKEN, null);
        if (token == null) {
            return false;
        }
        connect.setAccessToken(token);
        return true;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
