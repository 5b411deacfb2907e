/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * answers a request from the local catalog on a background thread and reports to the listener on
 * the main thread.
 */
package com.garlemex.sdk.network.request;

import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.RequestListener;

public class AsyncDeezerTask {

    private final DeezerConnect mConnect;
    private final RequestListener mListener;

    public AsyncDeezerTask(DeezerConnect connect, RequestListener listener) {
        mConnect = connect;
        mListener = listener;
    }

    public void execute(final DeezerRequest request) {
        new Thread("AsyncDeezerTask") {
            @Override
            public void run() {
                String response = null;
                Exception error = null;
                try {
                    response = Catalog.answer(request.getPath(), mConnect != null && mConnect.isSessionValid());
                } catch (Exception e) {
                    error = e;
                }
                final String finalResponse = response;
                final Exception finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            mListener.onException(finalError, null);
                        } else {
                            mListener.onComplete(finalResponse, null);
                        }
                    }
                });
            }
        }.start();
    }
}
