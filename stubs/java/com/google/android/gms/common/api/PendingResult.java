/*
 * Stand-in for Google Play services' PendingResult: not the real library. The stand-in apis
 * work locally, so the result is ready when the call returns: await() gives it at once and
 * setResultCallback() delivers it once, on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R mResult;
    private boolean mConsumed = false;

    public PendingResult(R result) {
        mResult = result;
    }

    public synchronized void setResultCallback(final ResultCallback<? super R> callback) {
        if (mConsumed) {
            throw new IllegalStateException("Result has already been consumed.");
        }
        mConsumed = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }

    public R await(long time, TimeUnit units) {
        return mResult;
    }
}
