/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * observes the notifications of an AbstractBufferManager (called on the thread that raised them).
 */
package com.garlemex.sdk.player.event;

public interface BufferManagerListener {

    void onBufferError(Exception exception, double progress);

    void onBufferProgress(double percent);

    void onBufferStateChanged(BufferState newState, double progress);
}
