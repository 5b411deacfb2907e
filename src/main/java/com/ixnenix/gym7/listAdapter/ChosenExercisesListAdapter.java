/*
 * Backs the list of exercises chosen for a session: getView inflates a row once, keeps a view
 * holder on it as its tag, and on each call has that holder fill the row from the exercise at the
 * position.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.viewHolder.ChosenExerciseViewHolder;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.List;

/**
 * One row per exercise of a session being customized. The caller's list is held, not copied, so
 * edits show after notifyDataSetChanged.
 */
public class ChosenExercisesListAdapter extends BaseAdapter {

    private List<IExercise> mList;
    /**
     * Kept only to be handed to the view holder when it fills a row.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    public ChosenExercisesListAdapter(Context context, List<IExercise> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is the row position, so it changes when exercises are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChosenExerciseViewHolder viewHolder;
        // The holder is built only for a newly inflated row and stored as its tag, so the row's
        // views are looked up once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chosen_exercise_nav_item, parent, false);
            viewHolder = new ChosenExerciseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always came from this method, so its tag is the holder set above.
            viewHolder = (ChosenExerciseViewHolder) convertView.getTag();
        }

        // position is passed for both of setContent's int arguments, together with the exercise at
        // that index.
        viewHolder.setContent(mContext, position, position, mList.get(position));
        return convertView;
    }
}
