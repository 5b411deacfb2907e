/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * the states of a buffer manager's download.
 */
package com.garlemex.sdk.player.event;

public enum BufferState {
    STARTED,
    PAUSED,
    STOPPED
}
