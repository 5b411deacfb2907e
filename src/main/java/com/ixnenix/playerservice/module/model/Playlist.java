/*
 * Describes a playlist: the id is kept by PlayableContainer, and this class adds a title and a
 * picture URL set at construction.
 */
package com.ixnenix.playerservice.module.model;

public class Playlist extends PlayableContainer{

    private String mTitle;
    private String mPictureUrl;

    public Playlist(String id, String title, String pictureUrl) {
        super(id);
        mTitle = title;
        mPictureUrl= pictureUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }
}
