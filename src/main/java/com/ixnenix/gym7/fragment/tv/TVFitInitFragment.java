package com.ixnenix.gym7.fragment.tv;

import android.content.Intent;
import android.os.Bundle;

import com.ixnenix.gym7.fragment.FitIniFragmentHelper;
import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * TV twin of FitInitFragment: a view-less fragment that manages the Google Fit connection through
 * {@link FitIniFragmentHelper}.
 */
public class TVFitInitFragment extends TVABaseFragment {

    private static final String TAG = TVFitInitFragment.class.getCanonicalName();

    /**
     * Created by whichever of onAttach or onCreate runs first, then reused until onDetach.
     */
    private FitIniFragmentHelper mHelper;

    public TVFitInitFragment() {
        GYMLog.d(TAG, "TVFitInitFragment ctr");
    }

    /**
     * Say we want to authorize google fit on the TV
     */
    public void authorizeGoogleFit() {
        mHelper.authorizeGoogleFit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (mHelper == null) {
            mHelper = new FitIniFragmentHelper(getActivity());
        }
        mHelper.onCreate();
    }

    @Override
    public void onAttach(final TVABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, "onAttach");
        if (mHelper == null) {
            mHelper = new FitIniFragmentHelper(getActivity());
        }
        mHelper.onAttach((FitIniFragmentHelper.FitInitFragmentEvent) fragmentHandler);
    }

    @Override
    public void onStart() {
        GYMLog.d(TAG, "onStart");
        super.onStart();
        mHelper.onStart();
    }

    @Override
    public void onStop() {
        GYMLog.d(TAG, "onStop");
        super.onStop();
        mHelper.onStop();
    }

    @Override
    public void onDetach() {
        GYMLog.d(TAG, "onDetach");
        super.onDetach();
        mHelper.onDetach();
        // The helper has dropped its activity: the next attach makes a new one.
        mHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHelper.onActivityResult(requestCode, resultCode, data);
    }
}
