/*
 * Shows a side menu list and forwards a tap on any item row to the attached handler as a
 * SampleItem. The handler given to onAttach must implement the nested listener interface. The list
 * view is built in onCreateView, and setAdapter must be called after that because it writes
 * straight into the list view. Each click position is shifted past any header rows before the
 * adapter is asked for the item.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.listAdapter.LeftMenuAdapter;
import com.ixnenix.gym7.model.SampleItem;
import com.ixnenix.mymodule.app.GYMLog;

public class LeftMenuListFragment extends ABaseFragment implements AdapterView.OnItemClickListener{

	private static final String TAG = LeftMenuListFragment.class.getCanonicalName();

	/**
	 * Callback the attached handler must implement to receive the menu item that was tapped.
	 */
	public interface LeftMenuListFragment_EventListener{
		public void onItemClick(SampleItem item);
	}

	private View 					    	mRootView;
	private ListView 					    mListView;
	private LeftMenuAdapter				    mAdapter;
    private LeftMenuListFragment_EventListener 	mListener;


	@Override
	public void onAttach(ABaseFragmentHandler fragmentHandler) {
		GYMLog.d(TAG, "onAttach :" + this);
		// A failed cast is rethrown with a message naming the listener type the handler must
		// provide.
		try {
            mListener = (LeftMenuListFragment_EventListener) fragmentHandler;
		} catch (ClassCastException e) {
			throw new ClassCastException(ABaseFragmentHandler.class.getCanonicalName() +
					" must extends "+getClass().getCanonicalName()+"_EventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GYMLog.d(TAG, "onCreateView :" + this);

		// Inflated with no parent, so the container's layout parameters are not applied to the
		// root view.
		mRootView = inflater.inflate(R.layout.left_menu_layout, null);
		mListView = (ListView) mRootView.findViewById(R.id.left_menu_list);
        mListView.setOnItemClickListener(this);

		return mRootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setAdapter(LeftMenuAdapter adapter) {
		GYMLog.d(TAG, "setAdapter, adapter : " + adapter);
		mAdapter = adapter;
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        GYMLog.d(TAG, "onItemClick, position : " + position);
		// Header rows take adapter positions in a ListView, so they are subtracted. With one
		// header, a tap on position 3 maps to adapter item 2, while a tap on the header gives -1
		// and the range check drops it.
		int pos = position - mListView.getHeaderViewsCount();
		if( pos >= 0 && pos < mAdapter.getCount() )
        	mListener.onItemClick((SampleItem) mAdapter.getItem(pos));
    }

}
