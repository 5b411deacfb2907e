/*
 * List of chosen exercises whose adapter is given from outside. Taps are forwarded to the owning
 * handler as the picked IExercise. mCreated gates setAdapter and setListShown until the list view
 * exists. The adapter's observer shows the list on every data change. The item-click listener is
 * installed together with the adapter.
 */
package com.ixnenix.gym7.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.listAdapter.ChosenExercisesListAdapter;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.IExercise;

public class ChosenExercisesListFragment extends
        ABaseListFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = ChosenExercisesListFragment.class.getCanonicalName();
    private ChosenExercisesListAdapter mListAdapter;
    private DataSetObserver mObserver = new DataSetObserver();
    /**
     * The owning handler viewed through the event interface, set by onAttach.
     */
    private ChosenExercicesListFragmentEvent mListener;
    private boolean mCreated = false;
    private boolean mShowList = false;

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        // The handler must implement ChosenExercicesListFragmentEvent, or this cast throws
        // ClassCastException.
        mListener = (ChosenExercicesListFragmentEvent) fragmentHandler;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mCreated = true;
        // Lets whatever is behind the fragment show through the list.
        getListView().setBackgroundColor(Color.TRANSPARENT);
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
    public void onDetach() {
        mCreated = false;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mCreated = false;
        // The observer is unregistered here, when the fragment is destroyed; no view callback in
        // this class does it.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
            mListAdapter = null;
        }
        super.onDestroy();
    }

    public void setAdapter(ChosenExercisesListAdapter adapter) {
        GYMLog.d(TAG, "setAdapter " + " mCreated : " + mCreated + ", mShowList : " + mShowList);
        // An adapter given before the view exists is ignored, not stored.
        if (mCreated) {
            mListAdapter = adapter;
            getListView().setAdapter(mListAdapter);
            // Clicks are wired only once an adapter is in place, so onItemClick always has
            // mListAdapter to read from.
            getListView().setOnItemClickListener(this);
            mListAdapter.registerDataSetObserver(mObserver);
            // Calls the observer straight away, which shows the list through setListShown(true).
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {
        // The clicked position indexes the adapter, the item is cast to IExercise, and it goes to
        // the handler.
        mListener.onItemClick((IExercise) mListAdapter.getItem(position));
    }

    private class DataSetObserver extends android.database.DataSetObserver {
        @Override
        public void onChanged() {
            GYMLog.d(TAG, "observer onChanged " + this);
            setListShown(true);
        }
    }

    public interface ChosenExercicesListFragmentEvent {
        void onItemClick(IExercise selectedExo);
    }
}
