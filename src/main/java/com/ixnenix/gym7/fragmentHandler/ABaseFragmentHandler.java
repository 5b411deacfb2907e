/*
 * Base for objects that hold the logic behind one fragment, kept apart from the fragment class
 * itself. The constructor stores the fragment and registers this handler back on it, so the two
 * refer to each other until onDetach drops the handler's side. Subclasses fill in the abstract
 * callbacks, which the fragment is expected to forward from its own lifecycle, menu and result
 * events. They reach the Android context through getActivity and getApplicationContext, both of
 * which return null rather than throw when the fragment link or its activity is missing.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.mymodule.app.GYMLog;

public abstract class ABaseFragmentHandler<T extends IBaseFragment> {

    private static final String TAG = ABaseFragmentHandler.class.getCanonicalName();

    private T mIBaseFragment;

    public ABaseFragmentHandler(T fragment) {
        GYMLog.d(TAG, "test, ctr for : " + this);
        this.mIBaseFragment = fragment;
        // Registering here wires every subclass to its fragment before the subclass constructor
        // body runs, so subclass constructors may already call getActivity.
        this.mIBaseFragment.setFragmentHandler(this);
    }

    public void setFragment(T iBaseFragment) {
        // Replaces the reference only; unlike the constructor it does not call setFragmentHandler
        // on the new fragment.
        this.mIBaseFragment = iBaseFragment;
    }

    protected T getFragment() {
        return mIBaseFragment;
    }
    
    public abstract void onDispatchPrepareOptionMenu(Menu menu);

    public abstract String getTitle();

    public abstract void onCreate(T baseFragment);

    public abstract void onInitInnerFragment(Fragment fragment);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromActivity);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    protected Context getApplicationContext() {
        Context context = null;
        Activity activity = null;
        // All three links must be non-null; if any is missing the method returns null, and the
        // branches below log which link was absent, both locally and to Crashlytics.
        if (mIBaseFragment != null && mIBaseFragment.getFragment() != null && mIBaseFragment.getFragment().getActivity() != null) {
            activity = mIBaseFragment.getFragment().getActivity();
            context = activity.getApplicationContext();
        } else {
            if (mIBaseFragment != null && mIBaseFragment.getFragment() != null) {
                activity = mIBaseFragment.getFragment().getActivity();
                GYMLog.e(TAG, "ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment() + ", activity : " + activity);
                Crashlytics.log("ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment() + ", activity : " + activity);
            } else if (mIBaseFragment != null) {
                GYMLog.e(TAG, "ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment());
                Crashlytics.log("ABaseFragmentHandler, getApplicationContext null, mIBaseFragment :" + mIBaseFragment + ", mIBaseFragment.getFragment() : " + mIBaseFragment.getFragment());
            } else {
                GYMLog.e(TAG, "ABaseFragmentHandler, getApplicationContext null, mIBaseFragment is NULL");
                Crashlytics.log("ABaseFragmentHandler, getApplicationContext null, mIBaseFragment is NULL");
            }
        }
        return context;
    }

    protected Activity getActivity() {
        Activity activity = null;
        // Returns whatever the fragment reports, which is itself null while the fragment is not
        // attached to an activity.
        if (mIBaseFragment != null && mIBaseFragment.getFragment() != null) {
            activity = mIBaseFragment.getFragment().getActivity();
        } else {
            GYMLog.d(TAG, "getActivity, mIBaseFragment :" + mIBaseFragment);
        }
        return activity;
    }

    public void onDetach() {
        GYMLog.e(TAG, "onDetach");
        // From here on getActivity and getApplicationContext return null until setFragment
        // supplies a fragment again.
        mIBaseFragment = null;
    }
}
