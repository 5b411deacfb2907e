/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * a playlist of the catalog as given by JsonRequestListener.
 */
package com.garlemex.sdk.model;

public class Playlist {

    private final long mId;
    private final String mTitle;
    private final String mPictureUrl;

    public Playlist(long id, String title, String pictureUrl) {
        mId = id;
        mTitle = title;
        mPictureUrl = pictureUrl;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }
}
