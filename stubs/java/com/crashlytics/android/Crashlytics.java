/*
 * Stand-in for the Crashlytics crash-reporting SDK: not the real library; it reports nothing
 * anywhere and writes its log lines to the Android log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "start, " + context.getPackageName());
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
