/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * told when the network comes or goes.
 */
package com.garlemex.sdk.player.networkcheck;

public interface NetworkStateListener {

    void networkStateChanged(boolean available);
}
