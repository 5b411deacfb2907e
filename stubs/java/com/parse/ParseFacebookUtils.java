/*
 * Stand-in for Parse's Facebook login utilities (parsefacebookutils-v4): not the real library.
 * There is no Facebook login here: a login answers as if the person cancelled it, which the
 * real library reports as done(null, null) on the main thread.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;

public final class ParseFacebookUtils {

    private static final String TAG = "ParseFacebookUtils";

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize, Facebook login is not available: every login is cancelled");
    }

    /** No Facebook screen is ever started, so no result is ever ours. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
            final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, null);
            }
        });
    }
}
