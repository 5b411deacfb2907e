/*
 * Base list adapter carrying an error flag: startLoadingContent clears it, onError sets it, and
 * hasEncounterErrorWhileLoadingData reports it.
 */
package com.ixnenix.gym7.listAdapter;

import android.widget.BaseAdapter;

public abstract class ACustomListAdapter extends BaseAdapter {

    private boolean mHasError;

    public void startLoadingContent() {
        mHasError = false;
    }

    public void onError() {
        mHasError = true;
    }


    public boolean hasEncounterErrorWhileLoadingData() {
        return mHasError;
    }
}
