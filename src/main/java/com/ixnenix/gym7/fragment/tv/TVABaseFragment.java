/*
 * Base class for plain TV fragments that adds the same handler wiring as the leanback rows
 * variant. A fragment gets its own handler through setFragmentHandler, or borrows one from an
 * enclosing TVIBaseFragment parent. In onActivityCreated it registers either with that parent's
 * handler as an inner fragment or with the activity as a root fragment, then binds and creates its
 * own handler. Start, resume, pause, stop, destroy, detach and activity results are then forwarded
 * to its own handler only. onDetach clears every reference, so the fragment can be given a new
 * handler later.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.ixnenix.gym7.fragment.ABaseFragment;
import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;
import com.ixnenix.gym7.utils.UIcounterHelper;
import com.ixnenix.mymodule.app.GYMLog;

public abstract class TVABaseFragment extends Fragment implements TVIBaseFragment {

    private static final String TAG = ABaseFragment.class.getCanonicalName();

    private TVIBaseFragment.TVIBaseFragmentEvent mListener;
    private TVABaseFragmentHandler mFragmentHandler;
    private TVABaseFragmentHandler mParentFragmentHandler;

    public TVABaseFragment() {
        GYMLog.d(TAG, "ctr :" + getClass());
        // Retaining is off, so the fragment is recreated along with its activity and its handler
        // links are established again.
        setRetainInstance(false);
    }

    @Override
    public TVABaseFragmentHandler getFragmentHandler() {
        GYMLog.d(TAG, "getFragmentHandler " + getClass());
        // The fragment's own handler is preferred, and the borrowed one is the fallback. The
        // result is null until one of them is set.
        return mFragmentHandler != null ? mFragmentHandler : mParentFragmentHandler;
    }

    @Override
    public void setFragmentHandler(TVABaseFragmentHandler fragmentHandler) {
        // A null argument fails here first, with a NullPointerException from getClass, before the
        // explicit null check below is reached.
        GYMLog.d(TAG, String.format("setFragmentHandler %s, for frag : %s", fragmentHandler.getClass(), this));
        // Only one handler is allowed per attachment, and onDetach resets this.
        if (mFragmentHandler != null) {
            throw new IllegalStateException("A fragmentHandler is already attached");
        }
        mFragmentHandler = fragmentHandler;
        if (mFragmentHandler == null) {
            throw new NullPointerException("Base fragment needs a not null fragment handler");
        }
        // Hands the handler to the onAttach overload that takes a handler, which is declared
        // outside this class.
        onAttach(fragmentHandler);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        GYMLog.d(TAG, "test, onAttach " + getClass() + ", mFragmentHandler : " + mFragmentHandler);
        super.onAttach(activity);
        // The hosting activity must implement TVIBaseFragmentEvent, or this cast throws
        // ClassCastException.
        this.mListener = (TVIBaseFragmentEvent) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GYMLog.e(TAG, "onActivityCreated : " + getClass());

        super.onActivityCreated(savedInstanceState);

        Fragment parent = getParentFragment();
        GYMLog.d(TAG, "onActivityCreated : " + getClass() + ", get parent fragment : " + parent);
        // Only parents in this fragment family can lend a handler. The instanceof test also rules
        // out null.
        if (parent != null && parent instanceof TVIBaseFragment) {
            GYMLog.d(TAG, "onActivityCreated  : " + getClass() + ", get mParentFragmentHandler");
            mParentFragmentHandler = ((TVIBaseFragment) parent).getFragmentHandler();
        }

        // If parent has a FragmentHandler, let the parents handles both Fragment calls.
        if (mParentFragmentHandler != null) {
            // When the fragment also has its own handler, this handler-typed onAttach is its
            // second call, and this time it receives the parent's handler.
            onAttach(mParentFragmentHandler);
            mParentFragmentHandler.onInitInnerFragment(this);
        } else {
            // A fragment whose parent has no handler, or that has no parent, registers with the
            // activity as a root fragment. mListener was assigned in onAttach(Activity) before
            // this runs.
            mListener.onInitRootFragment(this);
        }

        // If its own FragmentHandler exists, then call it on fragment lifecycle events.
        if (mFragmentHandler != null) {
            // Binding and creating the own handler comes after registration, so the handler starts
            // with the fragment already known to its parent or activity.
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
        GYMLog.d(TAG, "UIvis, onResume");
        // Increments the same shared counter as the rows variant. Every resume is balanced by the
        // decrement in onPause.
        UIcounterHelper.getInstance().incrementUiCounter();
    }

    @Override
    public void onPause() {
        GYMLog.d(TAG, "onPause " + getClass());

        super.onPause();
        if (mFragmentHandler != null) {
            mFragmentHandler.onPause();
        }
        GYMLog.d(TAG, "UIvis, onPause");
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
        // After these are cleared, getFragmentHandler returns null and setFragmentHandler accepts
        // a new handler.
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
        // mListener is null after onDetach, so calling this then throws NullPointerException.
        mListener.requestMenuRefresh();
    }

}
