/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * an album of the catalog as given by JsonRequestListener.
 */
package com.garlemex.sdk.model;

public class Album {

    private final long mId;
    private final String mTitle;
    private final String mCoverUrl;

    public Album(long id, String title, String coverUrl) {
        mId = id;
        mTitle = title;
        mCoverUrl = coverUrl;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }
}
