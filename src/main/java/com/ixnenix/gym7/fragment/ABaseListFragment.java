/*
 * Gives ListFragment subclasses the same handler wiring as ABaseFragment. Lifecycle steps and
 * activity results go to the fragment's own handler. A parent's handler is borrowed when no own
 * handler exists, and root fragments are reported to the host activity. One difference is that
 * setFragmentHandler does not give the handler its fragment; that happens only in
 * onActivityCreated. Resume and pause also raise and lower the shared UI counter.
 */
package com.ixnenix.gym7.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.utils.UIcounterHelper;
import com.ixnenix.mymodule.app.GYMLog;

public abstract class ABaseListFragment extends ListFragment implements IBaseFragment {

    private static final String TAG = ABaseListFragment.class.getCanonicalName();
    /**
     * Own handler, set once by setFragmentHandler. It receives start, resume, pause, stop,
     * destroy, detach and activity-result calls.
     */
    private ABaseFragmentHandler mFragmentHandler;
    private IBaseFragmentEvent mListener;
    /**
     * Parent fragment's handler, looked up in onActivityCreated. It is used for getFragmentHandler
     * and the inner-fragment hook only.
     */
    private ABaseFragmentHandler mParentFragmentHandler;

    public ABaseListFragment() {
        GYMLog.d(TAG, "ctr :" + getClass());
        setRetainInstance(false);
    }

    @Override
    public ABaseFragmentHandler getFragmentHandler() {
        GYMLog.d(TAG, "getFragmentHandler " + getClass());
        // Example: a list inside a parent that holds handler H, with no handler of its own,
        // returns H.
        return mFragmentHandler != null ? mFragmentHandler : mParentFragmentHandler;
    }

    @Override
    public void setFragmentHandler(ABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, String.format("setFragmentHandler %s, for frag : %s", getClass(),
                this));

        // A second handler while attached throws. onDetach resets the field, so a handler can be
        // set again later.
        if (mFragmentHandler != null) {
            throw new IllegalStateException("A fragmentHandler is already attached");
        }
        mFragmentHandler = fragmentHandler;
        if (mFragmentHandler != null) {
            // Only the subclass hook runs here; the handler receives its fragment later, in
            // onActivityCreated. A null argument sets the field to null and then reaches the
            // NullPointerException below.
            onAttach(fragmentHandler);
        } else {
            throw new NullPointerException("Base fragment needs a not null fragment handler");
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        GYMLog.d(TAG, "test, onAttach " + getClass() + ", mFragmentHandler : " + mFragmentHandler);
        super.onAttach(activity);
        // The host activity must implement IBaseFragmentEvent, or this cast throws
        // ClassCastException.
        mListener = (IBaseFragmentEvent) activity;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        GYMLog.e(TAG, "onActivityCreated : " + getClass());
        super.onActivityCreated(savedInstanceState);
        Fragment parentFrag = getParentFragment();
        GYMLog.d(TAG, "onActivityCreated " + getClass() + ", get parent fragment : " + parentFrag);
        if (parentFrag != null && parentFrag instanceof IBaseFragment) {
            GYMLog.d(TAG, "onActivityCreated " + getClass() +
                    ", get mParentFragmentHandler");
            mParentFragmentHandler = ((IBaseFragment) parentFrag).getFragmentHandler();
        }
        // A parent handler makes this an inner fragment reported to that handler. Without one, the
        // activity is told it is a root fragment.
        if (mParentFragmentHandler != null) {
            onAttach(mParentFragmentHandler);
            mParentFragmentHandler.onInitInnerFragment(this);
        } else {
            mListener.onInitRootFragment(this);
        }

        // Comes after the init callbacks, so a handler attached during them still receives
        // setFragment and onCreate.
        if (mFragmentHandler != null) {
            mFragmentHandler.setFragment(this);
            mFragmentHandler.onCreate(this);
        }
    }

    @Override
    public void onStart() {
        GYMLog.d(TAG, "onStart " + getClass());
        super.onStart();
        if (mFragmentHandler != null) {
            mFragmentHandler.onStart();
        }
    }

    @Override
    public void onResume() {
        GYMLog.d(TAG, "onResume " + getClass());
        super.onResume();
        if (mFragmentHandler != null) {
            mFragmentHandler.onResume();
        }
        // Balanced by the decrement in onPause, one step per resumed list fragment.
        UIcounterHelper.getInstance().incrementUiCounter();
    }

    @Override
    public void onPause() {
        GYMLog.d(TAG, "onPause " + getClass());
        super.onPause();
        if (mFragmentHandler != null) {
            mFragmentHandler.onPause();
        }
        UIcounterHelper.getInstance().decrementUiCounter();
    }

    @Override
    public void onStop() {
        GYMLog.d(TAG, "onStop " + getClass());
        super.onStop();
        if (mFragmentHandler != null) {
            mFragmentHandler.onStop();
        }
    }

    @Override
    public void onDestroy() {
        GYMLog.d(TAG, "onDestroy " + getClass());
        super.onDestroy();
        if (mFragmentHandler != null) {
            mFragmentHandler.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        GYMLog.d(TAG, "onDetach " + getClass());
        super.onDetach();
        if (mFragmentHandler != null) {
            mFragmentHandler.onDetach();
        }
        // Releases handler and activity references and allows setFragmentHandler to succeed on a
        // later attachment.
        mParentFragmentHandler = null;
        mFragmentHandler = null;
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GYMLog.d(TAG, "onActivityResult requestCode : " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragmentHandler != null) {
            mFragmentHandler.onActivityResult(requestCode, resultCode, data, false);
        }
    }

    public void requestMenuRefresh() {
        // Needs mListener, which is set only between onAttach and onDetach.
        mListener.requestMenuRefresh();
    }
}
