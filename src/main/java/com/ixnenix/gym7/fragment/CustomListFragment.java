package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.listAdapter.ACustomListAdapter;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * Almost the same code than {@link androidx.fragment.app.ListFragment} but add ability to have an empty container when there is an error
 */
public abstract class CustomListFragment extends ABaseListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * TAG
     */
    private static final String TAG = CustomListFragment.class.getCanonicalName();

    /**
     * SavedInstance Key
     */
    public static final String FLAG_INTENT_POI = "flag_intent_poi";

    /**
     * Ids given to the progress and list containers
     */
    private static final int INTERNAL_LIST_CONTAINER_ID = 16711683;
    /**
     * The list and progress containers get these fixed ids in place of their layout ids, so the
     * R.id lookups no longer find them once onCreateView has run.
     */
    private static final int INTERNAL_PROGRESS_CONTAINER_ID = 16711682;

    /**
     * Set in onAttach and cleared in onDestroy. Every call through it is null-checked.
     */
    private CustomListFragment_EventListener mListener;

    @Override
    public void onAttach(final ABaseFragmentHandler fragmentHandler) {
        GYMLog.d(TAG, "counter, onAttach mCreated = " + mCreated + ", " + this);
        try {
            // The handler must implement CustomListFragment_EventListener. A failed cast is
            // rethrown with a message naming the expected type.
            mListener = (CustomListFragment_EventListener) fragmentHandler;
        } catch (final ClassCastException e) {
            throw new ClassCastException(ABaseFragmentHandler.class.getCanonicalName() + " must extends " + this.getClass().getCanonicalName() + "_EventListener");
        }
    }

    /**
     * GUI member
     */
    private ACustomListAdapter mListAdapter;

    /**
     * Reference on an empty view displayed when an error occurred
     */
    private View mProgressContainer = null;
    /**
     * Set as the ListView's empty view in onViewCreated, so it is shown only while the adapter is
     * empty. mInternalTextview inside it carries the error or empty text.
     */
    private View mEmptyView;
    private TextView mInternalTextview;
    private View mListContainer = null;

    /**
     * Listener to the adapter
     */
    private DataSetObserver mObserver;

    /**
     * True once the view has been created
     */
    private boolean mCreated = false;

    /**
     * Last requested list visibility, applied once the view is created
     */
    private boolean mShowList = false;

    /**
     * Implemented by the fragment handler to receive item clicks and pull-to-refresh requests.
     */
    public interface CustomListFragment_EventListener {

        void onListItemClick(final View aView, final Object anObject, final int position);

        void onRefreshRequested();
    }

    /**
     * This class makes the ad hoc inner class implement readable
     */
    private class DataSetObserver extends android.database.DataSetObserver {

        /**
         * Runs on every notifyDataSetChanged. It refreshes the empty text first, then shows the
         * list, which hides the progress container.
         */
        @Override
        public void onChanged() {
            GYMLog.d(TAG, "observer onChanged " + this);
            updateUI();
            setListShown(true);
        }
    }

    /**
     * Shows the error message when the adapter reports a loading error and the empty message
     * otherwise. The observer is registered only after view creation, so mInternalTextview is set
     * whenever this runs.
     */
    private void updateUI() {
        if (mListAdapter == null) {
            GYMLog.e(TAG, "updateUI, mListAdapter is null, NOT normal");
        } else if (mListAdapter.hasEncounterErrorWhileLoadingData()) {
            mInternalTextview.setText(getErrorMessage());
        } else {
            mInternalTextview.setText(getEmptyMessage());
        }
    }

    /**
     * Called when the fragment did was created. Do not use this method to create GUI content.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "counter, onCreate " + this);
    }

    /**
     * Called when the fragment do need to display the content.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        GYMLog.d(TAG, "counter, onCreateView " + this);
        // Each new view resets the state and gets a fresh observer. The flags become true again
        // only through onViewCreated and setListShown.
        mCreated = false;
        mShowList = false;
        mObserver = new DataSetObserver();
        final View root = inflater.inflate(R.layout.fragment_custom_list, container, false);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mProgressContainer.setId(INTERNAL_PROGRESS_CONTAINER_ID);
        mEmptyView = root.findViewById(R.id.internalEmptyContainer);
        // Starts hidden. From onViewCreated on, the ListView toggles it according to whether the
        // adapter is empty.
        mEmptyView.setVisibility(View.GONE);
        mInternalTextview = (TextView) root.findViewById(R.id.internalEmptyText);

        mListContainer = root.findViewById(R.id.listContainer);
        mListContainer.setId(INTERNAL_LIST_CONTAINER_ID);
        return root;
    }

    /**
     * Remembers the request in every case. It reaches super only once the view exists; before
     * that, it is applied by a later setListAdapter.
     */
    @Override
    public void setListShown(final boolean shown) {
        GYMLog.d(TAG, "setListShown shown = " + shown + ", created :" + mCreated + ", " + this);
        mShowList = shown;
        if (mCreated) {
            super.setListShown(shown);
        }
    }

    /**
     * Before onViewCreated, only super is called: the adapter is neither stored nor observed.
     * After creation, the adapter must be a non-null ACustomListAdapter, or the cast or
     * registration throws.
     */
    @Override
    public void setListAdapter(final ListAdapter adapter) {
        super.setListAdapter(adapter);
        GYMLog.d(TAG, "counter, setListAdapter mCreated : " + mCreated + " for :" + this);
        GYMLog.e(TAG, "setListAdapter mcreated = " + mCreated + ", " + this + ", mObserver : " + mObserver + ", adapter : " + adapter);
        if (mCreated) {
            mListAdapter = (ACustomListAdapter) adapter;
            mListAdapter.registerDataSetObserver(mObserver);
            setListShown(mShowList);
            // A non-empty adapter is notified right away, so onChanged sets the text and shows the
            // list. An empty one keeps the stored visibility.
            if (!mListAdapter.isEmpty()) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called when the fragment needs to handle the views showing onto the screen
     *
     * @param fView
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(final View fView, final Bundle savedInstanceState) {
        super.onViewCreated(fView, savedInstanceState);

        GYMLog.d(TAG, "onViewCreated " + this);
        getListView().setDividerHeight(2);
        getListView().setEmptyView(mEmptyView);

        // Set last, after the empty view is wired, so setListShown and setListAdapter only act on
        // a complete view.
        mCreated = true;
    }

    @Override
    public void onDestroyView() {
        GYMLog.e(TAG, "onDestroyView mcreated = " + mCreated + ", " +  this + ", mObserver = " + mObserver);
        // Cleared first so that setListShown calls during teardown only store the value.
        mCreated = false;
        // The observer goes with the view; setListAdapter registers a new one on the next view.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
            mListAdapter = null;
        }
        getListView().setOnScrollListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        GYMLog.d(TAG, "onDestroy");
        super.onDestroy();
        // The observer is unregistered only when an adapter was stored, and it is nulled only in
        // that case.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
            mListAdapter = null;
            mObserver = null;
        }
        mListener = null;
    }

    @Override
    public void onDetach() {
        GYMLog.d(TAG, "onDetach mCreated = " + mCreated + ", " + this);
        mCreated = false;
        super.onDetach();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (mListener != null) {
            // Relies on mListAdapter having been stored by setListAdapter after view creation.
            mListener.onListItemClick(v, mListAdapter.getItem(position), position);
        }
    }

    @Override
    public void onRefresh() {
        if (mListener != null) {
            mListener.onRefreshRequested();
        }
    }

    public abstract int getEmptyMessage();

    public abstract int getErrorMessage();

}
