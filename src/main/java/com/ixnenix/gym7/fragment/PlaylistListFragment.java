package com.ixnenix.gym7.fragment;

import com.ixnenix.gym7.R;

/**
 * Page of the user's playlists in the music library pager.
 */
public class PlaylistListFragment extends CustomListFragment {

    @Override
    public int getErrorMessage() {
        return R.string.music_playlists_error;
    }

    @Override
    public int getEmptyMessage() {
        return R.string.music_playlists_empty;
    }
}
