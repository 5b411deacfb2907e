/*
 * Stand-in for the music-streaming service's SDK (com.garlemex.sdk): not the real library;
 * builds the requests for the signed-in user's library.
 */
package com.garlemex.sdk.network.request;

public final class DeezerRequestFactory {

    private DeezerRequestFactory() {
    }

    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest(Catalog.PATH_USER_PLAYLISTS);
    }

    public static DeezerRequest requestCurrentUserAlbums() {
        return new DeezerRequest(Catalog.PATH_USER_ALBUMS);
    }
}
