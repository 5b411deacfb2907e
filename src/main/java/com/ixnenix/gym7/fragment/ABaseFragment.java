/*
 * Base for the app's plain fragments that passes each lifecycle step to an attached
 * ABaseFragmentHandler and links fragments into a tree of handlers. A fragment either gets its own
 * handler through setFragmentHandler or, in onActivityCreated, borrows the handler of an
 * IBaseFragment parent. The host activity is cast to IBaseFragmentEvent in onAttach and is told
 * about fragments that have no such parent. Start, resume, pause, stop, destroy, detach and
 * activity results reach only the fragment's own handler, never the borrowed one. Resume and pause
 * move a shared UI counter up and down, and onDetach drops all three references.
 */
package com.ixnenix.gym7.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.utils.UIcounterHelper;
import com.ixnenix.mymodule.app.GYMLog;

public abstract class ABaseFragment extends Fragment implements IBaseFragment {

    private static final String TAG = ABaseFragment.class.getCanonicalName();
    /**
     * The fragment's own handler, set once by setFragmentHandler. It is the only handler that
     * receives the forwarded lifecycle calls.
     */
    private ABaseFragmentHandler mFragmentHandler;
    private IBaseFragmentEvent mListener;
    /**
     * Handler borrowed from the parent fragment in onActivityCreated. It serves lookups and the
     * inner-fragment hook, but is never sent lifecycle calls.
     */
    private ABaseFragmentHandler mParentFragmentHandler;

    public ABaseFragment() {
        GYMLog.d(TAG, "ctr :" + getClass());
        setRetainInstance(false);
    }

    @Override
    public ABaseFragmentHandler getFragmentHandler() {
        GYMLog.d(TAG, "getFragmentHandler " + getClass());
        // The fragment's own handler wins, otherwise the parent's is used. Example: a child with
        // no handler inside a parent holding H returns H, so its own children also resolve to H.
        return mFragmentHandler != null ? mFragmentHandler : mParentFragmentHandler;
    }

    @Override
    public void setFragmentHandler(ABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, String.format("setFragmentHandler %s, for frag : %s", fragmentHandler.getClass(),
                this));

        // A second call while attached throws. onDetach clears the field, so a new handler can be
        // set after detaching.
        if (mFragmentHandler != null) {
            throw new IllegalStateException("A fragmentHandler is already attached");
        }
        mFragmentHandler = fragmentHandler;
        if (mFragmentHandler != null) {
            // The handler learns its fragment before the subclass hook runs. setFragment is called
            // again in onActivityCreated.
            mFragmentHandler.setFragment(this);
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
        // Throws ClassCastException if the host activity does not implement IBaseFragmentEvent.
        mListener = (IBaseFragmentEvent) activity;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        GYMLog.e(TAG, "onActivityCreated : " + getClass());
        super.onActivityCreated(savedInstanceState);
        Fragment parentFrag = getParentFragment();
        GYMLog.d(TAG, "onActivityCreated : " + getClass() + ", get parent fragment : " + parentFrag);
        if (parentFrag != null && parentFrag instanceof IBaseFragment) {
            GYMLog.d(TAG, "onActivityCreated " + " : " + getClass() +
                    ", get mParentFragmentHandler");
            mParentFragmentHandler = ((IBaseFragment) parentFrag).getFragmentHandler();
        }
        // With a parent handler, the subclass hook receives that handler and the parent's handler
        // is told about this inner fragment. Otherwise the fragment is a root and the activity is
        // told instead.
        if (mParentFragmentHandler != null) {
            onAttach(mParentFragmentHandler);
            mParentFragmentHandler.onInitInnerFragment(this);
        } else {
            mListener.onInitRootFragment(this);
        }

        // Runs after the init callbacks, so a handler set during either of them still gets
        // setFragment and onCreate here.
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
        GYMLog.d(TAG, "UIvis, onResume");
        // Paired with the decrement in onPause, so each resumed fragment adds one to the counter
        // until it pauses.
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
        // Clearing these lets setFragmentHandler accept a new handler and keeps old handler and
        // activity references from outliving the attachment.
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
        // Works only between onAttach and onDetach, while mListener is set.
        mListener.requestMenuRefresh();
    }
}
