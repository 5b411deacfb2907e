/*
 * Supplies grid cells for a list of reminder days. Each cell is a ReminderGridItemView built in
 * code rather than inflated, with a ReminderGridItemViewHolder in its tag. The holder gets the
 * shared event listener once, when the cell is created, and is re-bound to the day at each
 * position.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixnenix.gym7.view.ReminderGridItemView;
import com.ixnenix.gym7.viewHolder.ReminderGridItemViewHolder;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ReminderDay;

import java.util.List;

public class ReminderGridAdapter extends BaseAdapter {
    private static final String TAG = ReminderGridAdapter.class.getCanonicalName();
    private Context mContext;
    private List<ReminderDay> mList;
    private ReminderGridItemView.ReminderGridItemViewEvent mListener;

    public ReminderGridAdapter(Context context, List<ReminderDay> list, ReminderGridItemView.ReminderGridItemViewEvent listener) {
        super();
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReminderGridItemView view;
        ReminderGridItemViewHolder viewHolder;
        GYMLog.d(TAG, "getView, at : " + position);

        if (convertView == null) {
            view = new ReminderGridItemView(mContext);
            // Fills the column width and wraps its height; a grid expects AbsListView.LayoutParams
            // on its children.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new ReminderGridItemViewHolder(view, mListener);
            view.setTag(viewHolder);

        } else {
            // A recycled view must be a cell made here, since it is cast to ReminderGridItemView
            // and its tag to the holder.
            view = (ReminderGridItemView) convertView;
            viewHolder = (ReminderGridItemViewHolder) view.getTag();
        }

        ReminderDay reminderDay = (ReminderDay) getItem(position);
        viewHolder.setContent(mContext, position, position, reminderDay);
        return view;
    }
}
