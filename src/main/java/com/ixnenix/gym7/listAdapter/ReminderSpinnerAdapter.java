/*
 * Spinner adapter over exercise containers. The closed spinner and its drop-down rows both use
 * reminder_spinner_item_layout with a ReminderSpinnerItemViewHolder kept in the view's tag. The
 * only difference is the selected-view flag, true in getView and false in getDropDownView.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.viewHolder.ReminderSpinnerItemViewHolder;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

import java.util.List;

public class ReminderSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private static final String TAG = ReminderSpinnerAdapter.class.getCanonicalName();
    private Context mContext;
    private List<ExerciseContainer> mSessions;

    public ReminderSpinnerAdapter(Context context, List<ExerciseContainer> sessions) {
        mContext = context;
        mSessions = sessions;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        GYMLog.d(TAG, "getDropDownView at: " + position);

        View view;
        ReminderSpinnerItemViewHolder viewHolder;

        if (convertView == null) {
            // Inflates with the parent for its layout parameters but without attaching, since the
            // spinner adds the view itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.reminder_spinner_item_layout, parent, false);
            viewHolder = new ReminderSpinnerItemViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ReminderSpinnerItemViewHolder) view.getTag();
        }

        ExerciseContainer exercise = (ExerciseContainer) getItem(position);
        // The flag is set before setContent on every bind, so a reused holder never keeps the
        // value from an earlier bind.
        viewHolder.setIsSelectedView(false);
        viewHolder.setContent(mContext, position, position, exercise);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GYMLog.d(TAG, "getView at: " + position);
        View view;
        ReminderSpinnerItemViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.reminder_spinner_item_layout, parent, false);
            viewHolder = new ReminderSpinnerItemViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ReminderSpinnerItemViewHolder) view.getTag();
        }

        ExerciseContainer exercise = (ExerciseContainer) getItem(position);
        // getView supplies the view the closed spinner shows for its current selection, hence true
        // here.
        viewHolder.setIsSelectedView(true);
        viewHolder.setContent(mContext, position, position, exercise);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return mSessions.size();
    }

    @Override
    public Object getItem(int position) {
        return mSessions.get(position);
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even with no sessions, so the AdapterView never switches to an
        // empty view.
        return false;
    }
}
