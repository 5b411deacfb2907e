package com.ixnenix.gym7.fragment;

import com.ixnenix.gym7.R;

/**
 * Page of the user's albums in the music library pager.
 */
public class AlbumListFragment extends CustomListFragment {

    @Override
    public int getErrorMessage() {
        return R.string.music_albums_error;
    }

    @Override
    public int getEmptyMessage() {
        return R.string.music_albums_empty;
    }
}
