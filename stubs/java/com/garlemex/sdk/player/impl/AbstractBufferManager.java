/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * base of BufferManager: the start/stop/size contract and the notifications it sends to a
 * BufferManagerListener.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferManagerListener;
import com.garlemex.sdk.player.event.BufferState;

public abstract class AbstractBufferManager {

    private volatile BufferManagerListener mListener;

    public abstract void start();

    public abstract void stop();

    public abstract long getSize();

    public void setBufferManagerListener(BufferManagerListener listener) {
        mListener = listener;
    }

    protected void notifyBufferError(Exception exception, double progress) {
        BufferManagerListener listener = mListener;
        if (listener != null) {
            listener.onBufferError(exception, progress);
        }
    }

    protected void notifyBufferProgress(double percent) {
        BufferManagerListener listener = mListener;
        if (listener != null) {
            listener.onBufferProgress(percent);
        }
    }

    protected void notifyBufferStateChanged(BufferState newState, double progress) {
        BufferManagerListener listener = mListener;
        if (listener != null) {
            listener.onBufferStateChanged(newState, progress);
        }
    }
}
