/*
 * Hosts the fit screen: a headless FitInitFragment is added once when the view is built, and the
 * two public change methods then swap a description or a sessions list child into
 * fragment_container. Each change ends by hiding the loading layout, so those methods must only be
 * called after onCreateView has stored that view.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public class FitSessionFragment extends ABaseFragment {

    private static final String TAG = FitSessionFragment.class.getCanonicalName();
    /**
     * Loading layout found in onCreateView; it is null until then and is set GONE by
     * hideLoadingFitLayout.
     */
    private View mLoadingFitView;

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, "onAttach handler");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_fit_session, container, false);

        // When the fragment is recreated, the child manager restores FitInitFragment under its
        // tag, so this lookup keeps a second one from being added. Adding with a tag and no
        // container id gives it no place in the layout.
        if (getChildFragmentManager().findFragmentByTag("FitInitFragment") == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(new FitInitFragment(), "FitInitFragment");
            transaction.commit();
        }

        mLoadingFitView = root.findViewById(R.id.loading_fit_layout);

        return root;
    }

    public void changeToFitDescriptionFragment() {
        GYMLog.i(TAG, "changeToFitDescriptionFragment");
        // When no fragment holds this tag, replace swaps out whatever child sits in
        // fragment_container, such as the sessions list. Otherwise the existing one is shown, and
        // its commit may go through even after the state was saved.
        Fragment frag = getChildFragmentManager().findFragmentByTag("FitDescriptionFragment");
        if (frag == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            FitDescriptionFragment fitDescriptionFragment = new FitDescriptionFragment();
            transaction.replace(R.id.fragment_container, fitDescriptionFragment, "FitDescriptionFragment");
            transaction.commit();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(frag).commitAllowingStateLoss();
        }

        hideLoadingFitLayout();
    }

    public void changeToFitSessionsListFragment() {
        GYMLog.i(TAG, "changeToFitSessionsListFragment");
        Fragment frag = getChildFragmentManager().findFragmentByTag("FitSessionsListFragment");
        if (frag == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            FitSessionsListFragment sessionsFrag = new FitSessionsListFragment();
            transaction.replace(R.id.fragment_container, sessionsFrag, "FitSessionsListFragment");
            transaction.commit();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(frag).commitAllowingStateLoss();
        }

        hideLoadingFitLayout();
    }

    private void hideLoadingFitLayout() {
        GYMLog.i(TAG, "hideLoadingFitLayout");
        mLoadingFitView.setVisibility(View.GONE);
    }
}
