/*
 * Base for TV screen controllers that pair with one TVIBaseFragment. The constructor stores the
 * fragment and registers itself on it through setFragmentHandler, so the fragment can pass its
 * lifecycle, menu and activity-result calls to the abstract methods that subclasses implement. The
 * fragment reference is the only shared state. getActivity and getApplicationContext reach the
 * Android objects through it and return null whenever a link in that chain is missing. onDetach
 * clears the reference, so both accessors yield null until setFragment supplies a new one.
 */
package com.ixnenix.gym7.fragmentHandler.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.ixnenix.gym7.fragment.tv.TVIBaseFragment;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public abstract class TVABaseFragmentHandler<T extends TVIBaseFragment> {
    private static final String TAG = ABaseFragmentHandler.class.getCanonicalName();

    // Class variables
    private T mIBaseFragment;

    // --------------------
    // --- Constructor
    // --------------------

    public TVABaseFragmentHandler(T fragment) {
        GYMLog.d(TAG, "test, ctr for : " + this);
        mIBaseFragment = fragment;
        // Registering this handler on the fragment makes the link two-way, so the fragment can
        // reach the handler as well.
        mIBaseFragment.setFragmentHandler(this);
    }

    // --------------------
    // --- Public Interface
    // --------------------

    public void setFragment(T fragment) {
        // Swaps the reference without calling setFragmentHandler, so the new fragment is not
        // linked back to this handler by this call.
        mIBaseFragment = fragment;
    }

    // --------------------
    // --- Getters
    // --------------------

    protected T getFragment() {
        return mIBaseFragment;
    }

    protected Context getApplicationContext() {
        // Takes the application context from the hosting activity. The three checks cover a
        // handler with no fragment, a wrapper whose Android fragment is absent, and a fragment
        // with no activity.
        if (mIBaseFragment != null && mIBaseFragment.getFragment() != null && mIBaseFragment.getFragment().getActivity() != null) {
            return mIBaseFragment.getFragment().getActivity().getApplicationContext();
        } else {
            // Logs which link was missing, both locally and to the Crashlytics log. The branches
            // go from the deepest missing link (the activity) to the shallowest (the handler's own
            // fragment).
            if (mIBaseFragment != null && mIBaseFragment.getFragment() != null) {
                GYMLog.e(TAG, "ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment() + ", activity : " + mIBaseFragment.getFragment().getActivity());
                Crashlytics.log("ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment() + ", activity : " + mIBaseFragment.getFragment().getActivity());
            } else if (mIBaseFragment != null) {
                GYMLog.e(TAG, "ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment());
                Crashlytics.log("ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment());
            } else {
                GYMLog.e(TAG, "ABaseFragmentHandler, getApplicationContext null, mIBaseFragment is NULL");
                Crashlytics.log("ABaseFragmentHandler, getApplicationContext null, mIBaseFragment is NULL");
            }
            // Callers must be ready for null here.
            return null;
        }
    }

    protected Activity getActivity() {
        // Unlike getApplicationContext, this returns null without logging anything.
        return mIBaseFragment != null && mIBaseFragment.getFragment() != null ? mIBaseFragment.getFragment().getActivity() : null;
    }

    // --------------------
    // --- Abstract
    // --------------------

    public abstract void onDispatchPrepareOptionMenu(final Menu menu);

    public abstract String getTitle();

    public abstract void onCreate(final T fragment);

    /**
     * Receives the child fragments the wrapper hosts, so a subclass can keep references to them or
     * hand them data.
     */
    public abstract void onInitInnerFragment(Fragment fragment);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public void onDetach() {
        GYMLog.e(TAG, "onDetach");
        // Dropping the reference makes getActivity and getApplicationContext return null from here
        // on.
        mIBaseFragment = null;
    }

    /**
     * The flag lets subclasses act on only some results. TVFitSessionFragmentHandler forwards a
     * result only when the flag is true.
     */
    public abstract void onActivityResult(final int requestCode, final int resultCode, final Intent data, final boolean fromActivity) ;

    public abstract boolean onOptionsItemSelected(final MenuItem item);
}
