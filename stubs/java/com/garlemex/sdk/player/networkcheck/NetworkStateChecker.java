/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * what a buffer manager asks of whoever watches the network: whether it is up now, and a listener
 * to call when that changes.
 */
package com.garlemex.sdk.player.networkcheck;

public interface NetworkStateChecker {

    void setNetworkStateListener(NetworkStateListener listener);

    boolean isNetworkAvailable();
}
