/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * receives the raw JSON body of a request, or the reason it failed.
 */
package com.garlemex.sdk.network.request.event;

public interface RequestListener {

    void onComplete(String response, Object requestId);

    void onException(Exception exception, Object requestId);
}
