/*
 * Stand-in for Google Play services' ConnectionResult: not the real library. A resolution is a
 * stand-in step (no PendingIntent, so getResolution() is null): startResolutionForResult() runs
 * it at once, shows no screen, and then hands RESULT_OK to the activity's
 * onActivityResult(requestCode, RESULT_OK, null) on the main thread, as the real consent screen
 * would on acceptance.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;

    /** Stand-in only: what accepting the resolution does (e.g. record the user's consent). */
    public interface Resolution {
        void resolve(Context context);
    }

    private final int mErrorCode;
    private final Resolution mResolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, Resolution resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode != SUCCESS && mResolution != null;
    }

    public PendingIntent getResolution() {
        return null;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        mResolution.resolve(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not deliver the resolution result", e);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + ", hasResolution=" + hasResolution() + "}";
    }
}
