package com.ixnenix.gym7.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * A fragment that manages the Google Fit connection through {@link FitIniFragmentHelper}.
 */
public class FitInitFragment extends ABaseFragment {

    /**
     * TAG
     */
    private static final String TAG = FitInitFragment.class.getCanonicalName();

    /**
     * Created by whichever of onAttach or onCreate runs first, then reused until onDetach.
     */
    private FitIniFragmentHelper mHelper;

    /**
     * Empty ctr
     */
    public FitInitFragment() {
        GYMLog.d(TAG,"FitInitFragment ctr");
    }

    /**
     * Say we want to authorize google fit on the phone
     */
    public void authorizeGoogleFit() {
        // Requires mHelper to exist, so this must run after onAttach or onCreate.
        mHelper.authorizeGoogleFit();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        GYMLog.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        if (mHelper == null) {
            mHelper = new FitIniFragmentHelper(getActivity());
        }
        mHelper.onCreate();
    }

    /**
     * Called when this fragment is them attached to activity and data fragment
     *
     * @param fragmentHandler
     */
    @Override
    public void onAttach(final ABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG,"onAttach");
        if (mHelper == null) {
            mHelper = new FitIniFragmentHelper(getActivity());
        }
        mHelper.onAttach((FitIniFragmentHelper.FitInitFragmentEvent) fragmentHandler);
    }
    @Override
    public void onStart() {
        GYMLog.d(TAG,"onStart");
        super.onStart();
        mHelper.onStart();
    }

    @Override
    public void onStop() {
        GYMLog.d(TAG,"onStop");
        super.onStop();
        // super runs first, then the helper stops listening to GGfitHelper.
        mHelper.onStop();
    }


    @Override
    public void onDetach() {
        GYMLog.d(TAG,"onDetach");
        super.onDetach();
        // The helper drops its activity and listener: the next attach makes a new one.
        mHelper.onDetach();
        mHelper = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded. The helper acts only on REQUEST_OAUTH.
        mHelper.onActivityResult(requestCode,resultCode,data);
    }
}
