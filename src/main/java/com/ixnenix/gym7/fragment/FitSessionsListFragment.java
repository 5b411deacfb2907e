/*
 * A list screen for fit activities that only adds a divider height and supplies its error and
 * empty message resources to CustomListFragment.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;

public class FitSessionsListFragment extends CustomListFragment {

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDimension returns pixels as a float and the cast drops the fraction, so 5.32 becomes
        // 5.
        getListView().setDividerHeight((int) getResources().getDimension(R.dimen.four_dp));
    }

    @Override
    public int getErrorMessage() {
        return R.string.fit_get_activities_error;
    }

    @Override
    public int getEmptyMessage() {
        return R.string.fit_get_activities_empty;
    }
}
