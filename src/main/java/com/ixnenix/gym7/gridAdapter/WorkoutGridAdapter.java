/*
 * Backs a grid of workout sessions built from SessionGridItem objects. The adapter changes the
 * list passed in, in place: it appends an add-new-session tile when online and sorts the list on
 * every notifyDataSetChanged. getView chooses by item type between a recycled
 * WorkoutGridViewHolder row for a session and a newly built CreateNewSessionView tile. Erase mode
 * and the listener are copied into each session holder as it is bound, so an erase-mode change
 * shows only when views are rebound.
 */
package com.ixnenix.gym7.gridAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.managers.NetworkManager;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.gym7.view.CreateNewSessionView;
import com.ixnenix.gym7.viewHolder.WorkoutGridViewHolder;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for the grid containing exercises
 */
public class WorkoutGridAdapter extends BaseAdapter {
    /**
     * getItemViewType returns the item type itself, so the type constants must fall in the range 0
     * to 1 for list view recycling.
     */
    private static final int TYPE_COUNT = 2;
    private static final String TAG = WorkoutGridAdapter.class.getCanonicalName();

    /**
     * Orders by type first, lower type first. Within a type, the item whose session id is
     * "classicId" comes first, and the rest are ordered by name.
     */
    private static final Comparator<SessionGridItem> mComparator = new Comparator<SessionGridItem>() {
        @Override
        public int compare(SessionGridItem lhs, SessionGridItem rhs) {
            int delta;
            delta = lhs.getType() - rhs.getType();
            if (delta == 0) {
                // Same type
                if (lhs.getSession().getId().equals("classicId")) delta = -1;
                else if (rhs.getSession().getId().equals("classicId")) delta = 1;
                else {
                    // If either name is null, the pair counts as equal. For example, "Arms" and
                    // "Legs" give a negative delta, so Arms comes first; compareTo is
                    // case-sensitive, so upper-case names sort before lower-case ones.
                    if (lhs.getSession().getName() != null && rhs.getSession().getName() != null) {
                        delta = lhs.getSession().getName().compareTo(rhs.getSession().getName());
                    } else {
                        delta = 0;
                    }
                }
            }
            return delta;
        }
    };

    /**
     * Read only in getView, so calling setEraseMode alone does not refresh views that are already
     * shown.
     */
    private boolean isInEraseMode = false;

    private List<SessionGridItem> mExercises;
    private Context mContext;
    private LayoutInflater mInflater;
    private WorkoutGridViewHolder.WorkoutGridViewHolderEvent mListener;

    //Constructor to initialize values
    public WorkoutGridAdapter(Context c, List<SessionGridItem> list, WorkoutGridViewHolder.WorkoutGridViewHolderEvent listener) {
        mContext = c;
        mExercises = list;
        // This may append the tile and notify before the inflater and listener are set, but that
        // path only checks, sorts and notifies the list.
        addNewSessionCreatorItemIfNecessary();

        //Layout inflater used to inflate the grid items
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        GYMLog.d(TAG, "notifyDataSetChanged");

        // Checked on every notify, so the tile appears once the device is online. It is not
        // removed here when the device goes offline.
        addNewSessionCreatorItemIfNecessary();

        Collections.sort(mExercises, mComparator);

        super.notifyDataSetChanged();
    }

    private void addNewSessionCreatorItemIfNecessary() {

        boolean addNewSesion = NetworkManager.getInstance().isOnline();

        if (addNewSesion) {
            boolean addAddSessionItem = true;
            // Scans for an existing tile so that this method adds at most one.
            for (SessionGridItem session : mExercises) {
                if (session.getType() == SessionGridItem.TYPE_ADD_NEW_SESSION) {
                    addAddSessionItem = false;
                    break;
                }
            }
            if (addAddSessionItem) {
                mExercises.add(new SessionGridItem(null, SessionGridItem.TYPE_ADD_NEW_SESSION));
                // Calls back into this method through the override. The second pass finds the new
                // tile and stops, and then the list is sorted and observers are notified.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type.
        return mExercises.get(position).getType();
    }

    public void setEraseMode(boolean doesErase) {
        isInEraseMode = doesErase;
    }

    public int getCount() {
        return mExercises.size();
    }

    public Object getItem(int position) {
        return mExercises.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = null;

        if (getItemViewType(position) == SessionGridItem.TYPE_SESSION) {
            GYMLog.d(TAG, "getView, TYPE_SESSION");
            WorkoutGridViewHolder viewHolder;


            // A recycled view of this type carries its holder in its tag, because recycling
            // matches view types.
            if (convertView == null) {
                grid = mInflater.inflate(R.layout.workout_grid_item, parent, false);
                viewHolder = new WorkoutGridViewHolder(grid);
                grid.setTag(viewHolder);
            } else {
                grid = convertView;
                viewHolder = (WorkoutGridViewHolder) grid.getTag();
            }

            viewHolder.setListener(mListener);
            viewHolder.setEraseMode(isInEraseMode);
            // The position is passed twice, and the session comes from the list, which is sorted
            // on each notify.
            viewHolder.setContent(mContext, position, position, mExercises.get(position).getSession());

        } else if (getItemViewType(position) == SessionGridItem.TYPE_ADD_NEW_SESSION) {
            GYMLog.d(TAG, "getView, TYPE_ADD_NEW_SESSION");
            // The tile is rebuilt on every call, and convertView is not reused.
            grid = new CreateNewSessionView(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            grid.setLayoutParams(params);
        } else {
            // Any other type leaves grid null, and null is returned.
            GYMLog.e(TAG, "getView, NO TYPE");
        }
        return grid;
    }

}
