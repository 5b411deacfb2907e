/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * authorize signs a stand-in user in at once (no UI) and gives the connection a fresh access token.
 */
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.network.connect.event.DialogListener;

import java.io.Serializable;
import java.util.UUID;

public class DeezerConnect implements Serializable {

    public static final String KEY_ACCESS_TOKEN = "access_token";

    private String mAccessToken;

    public DeezerConnect(Context context, String appId) {
    }

    /**
     * Signs the stand-in user in and reports onComplete, with the token in the bundle, on the main
     * thread.
     */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        mAccessToken = UUID.randomUUID().toString();
        final Bundle values = new Bundle();
        values.putString(KEY_ACCESS_TOKEN, mAccessToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** @return true once a user is signed in (by authorize or a restored session). */
    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
