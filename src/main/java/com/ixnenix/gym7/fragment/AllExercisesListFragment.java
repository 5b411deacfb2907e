/*
 * Exercise list that takes its adapter from outside and shows the list once the adapter reports
 * data. mCreated records whether the list view exists. setAdapter and setListShown act only while
 * it is true, and the view, detach and destroy callbacks reset it. The adapter's observer switches
 * the list to shown on each change.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.listAdapter.AllExercisesListAdapter;
import com.ixnenix.mymodule.app.GYMLog;

public class AllExercisesListFragment extends ABaseListFragment {
    private static final String TAG = AllExercisesListFragment.class.getCanonicalName();
    private AllExercisesListAdapter mListAdapter;
    private DataSetObserver mObserver = new DataSetObserver();
    private boolean mCreated = false;
    private boolean mShowList = false;

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // From here on, setAdapter and setListShown may use the list view.
        mCreated = true;
    }

    @Override
    public void setListShown(final boolean shown) {
        GYMLog.d(TAG, "setListShown shown = " + shown + ", created :" + mCreated + ", " + this);
        mShowList = shown;
        if (mCreated) {
            super.setListShown(shown);
        }
    }

    @Override
    public void onDestroyView() {
        // The list view goes with the view. The handler's onCreate gives the adapter again to the
        // next view, so the observer is unregistered until then.
        mCreated = false;
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
            mListAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mCreated = false;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mCreated = false;
        // The null check skips this when onDestroyView has already unregistered the observer.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
            mListAdapter = null;
        }
        super.onDestroy();
    }

    public void setAdapter(AllExercisesListAdapter adapter) {
        GYMLog.d(TAG, "setAdapter " + " mCreated : " + mCreated + ", mShowList : " + mShowList);
        // An adapter given before onViewCreated or after onDestroyView is dropped, not kept for
        // later.
        if (mCreated) {
            mListAdapter = adapter;
            getListView().setAdapter(mListAdapter);
            mListAdapter.registerDataSetObserver(mObserver);
            // Triggers the observer at once, so notify leads to onChanged and then
            // setListShown(true), and the list shows without waiting for new data.
            mListAdapter.notifyDataSetChanged();
        }
    }

    private class DataSetObserver extends android.database.DataSetObserver {
        @Override
        public void onChanged() {
            GYMLog.d(TAG, "observer onChanged " + this);
            setListShown(true);
        }
    }
}
