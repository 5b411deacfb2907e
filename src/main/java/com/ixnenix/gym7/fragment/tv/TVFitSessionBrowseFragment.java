/*
 * Browse fragment showing one "Sessions" row whose cards come from an adapter the caller supplies.
 * Attachment and creation add nothing beyond the base class. Content appears only after
 * setContainer, and each call replaces the rows adapter.
 */
package com.ixnenix.gym7.fragment.tv;

import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public class TVFitSessionBrowseFragment extends ABaseBrowseFragment {

    public static final String TAG = TVFitSessionBrowseFragment.class.getCanonicalName();

    /**
     * The handler passed here is not kept.
     */
    @Override
    public void onAttach(TVABaseFragmentHandler fragmentHandler) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /*
     ******* METHODS *************************************************************
     */

    public void setContainer(ArrayObjectAdapter adapter) {
        build(adapter);
    }

    /**
     * The caller's adapter becomes the row content as it is, so its presenter and items decide
     * what the cards show.
     */
    private void build(ArrayObjectAdapter availableSession) {
        GYMLog.d(TAG, "build");

        // Create row adapter
        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // Init rows num
        int headerId = 0;
        // Single row, so its header id is 0.
        HeaderItem sessionsHeader = new HeaderItem(headerId++, "Sessions");
        mRowsAdapter.add(new ListRow(sessionsHeader, availableSession));

        setAdapter(mRowsAdapter);
    }

}
