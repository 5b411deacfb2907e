/*
 * Gives CustomListFragment the challenge error message and empty-list message resources it
 * displays.
 */
package com.ixnenix.gym7.fragment;

import com.ixnenix.gym7.R;

public class RankingUserList extends CustomListFragment {

    @Override
    public int getErrorMessage() {
        return R.string.challenge_error;
    }

    @Override
    public int getEmptyMessage() {
        return R.string.challenge_empty;
    }
}
