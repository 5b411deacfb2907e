/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * a request is just the path of the resource asked for, e.g. "playlist/967947081".
 */
package com.garlemex.sdk.network.request;

public class DeezerRequest {

    private final String mPath;

    public DeezerRequest(String path) {
        mPath = path;
    }

    String getPath() {
        return mPath;
    }
}
