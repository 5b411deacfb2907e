/*
 * Base class for leanback rows fragments on TV that links each fragment to an optional handler,
 * which receives the fragment's lifecycle callbacks. A handler can be supplied up front through
 * setFragmentHandler. When the fragment sits inside a parent that is also a TVIBaseFragment, it
 * borrows the parent's handler. In onActivityCreated the fragment reports itself either to the
 * parent's handler as an inner fragment or to the hosting activity as a root fragment, and then
 * starts its own handler. Later lifecycle calls go only to its own handler, and onDetach drops all
 * three references.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;

import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;
import com.ixnenix.gym7.utils.UIcounterHelper;
import com.ixnenix.mymodule.app.GYMLog;

public abstract class ABaseBrowseFragment extends RowsFragment implements TVIBaseFragment {

    private static final String TAG = ABaseBrowseFragment.class.getCanonicalName();

    private TVIBaseFragmentEvent mListener;
    private TVABaseFragmentHandler mFragmentHandler;
    private TVABaseFragmentHandler mParentFragmentHandler;

    public ABaseBrowseFragment() {
        GYMLog.d(TAG, "ctr :" + getClass());
        // With retaining turned off, the fragment is recreated together with its activity instead
        // of being kept across configuration changes, so the handler links are rebuilt each time.
        setRetainInstance(false);
    }

    @Override
    public TVABaseFragmentHandler getFragmentHandler() {
        GYMLog.d(TAG, "getFragmentHandler " + getClass());
        // The fragment's own handler takes priority and the parent's is the fallback. The result
        // is null when neither is set, for example before onActivityCreated has looked up the
        // parent.
        return mFragmentHandler != null ? mFragmentHandler : mParentFragmentHandler;
    }

    @Override
    public void setFragmentHandler(TVABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, String.format("setFragmentHandler %s, for frag : %s", getClass(), this));
        // A handler can be set only once per attachment. onDetach clears it, and after that a new
        // one can be set.
        if (mFragmentHandler != null) {
            throw new IllegalStateException("A fragmentHandler is already attached");
        }
        // The field is assigned before the null check, so a null argument leaves the field null
        // and then throws. A later call with a real handler still succeeds.
        mFragmentHandler = fragmentHandler;
        if (mFragmentHandler == null) {
            throw new NullPointerException("Base fragment needs a not null fragment handler");
        }
        // Passes the handler to the onAttach overload that takes a handler. That overload is
        // declared outside this class.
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
        GYMLog.d(TAG, "onActivityCreated " + getClass() + ", get parent fragment : " + parent);
        // The instanceof test already excludes null. Only parents from this same fragment family
        // can lend a handler.
        if (parent != null && parent instanceof TVIBaseFragment) {
            GYMLog.d(TAG, "onActivityCreated " + getClass() + ", get mParentFragmentHandler");
            mParentFragmentHandler = ((TVIBaseFragment) parent).getFragmentHandler();
        }

        // If parent has a FragmentHandler, let the parents handles both Fragment calls.
        if (mParentFragmentHandler != null) {
            // The handler-typed onAttach runs again here with the parent's handler. When a
            // fragment has both handlers, the overload runs twice, and the second call gets the
            // parent's handler.
            onAttach(mParentFragmentHandler);
            mParentFragmentHandler.onInitInnerFragment(this);
        } else {
            // mListener was set in onAttach(Activity), which runs before onActivityCreated, so it
            // is non-null here.
            mListener.onInitRootFragment(this);
        }

        // If its own FragmentHandler exists, then call it on fragment lifecycle events.
        if (mFragmentHandler != null) {
            // The fragment's own handler is bound and created only after registration with the
            // parent or activity, so the handler's onCreate sees a fragment that is already
            // registered.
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
        // Each resume adds one to the shared UI counter and each pause removes one, so the count
        // rises and falls with resumed fragments of this class and of TVABaseFragment.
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
        // Clearing these references lets setFragmentHandler accept a new handler if the fragment
        // is attached again. It also means getFragmentHandler returns null from now on.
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
        // mListener is cleared in onDetach, so calling this after detach throws
        // NullPointerException.
        mListener.requestMenuRefresh();
    }

}
