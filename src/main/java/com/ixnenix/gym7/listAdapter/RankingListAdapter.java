/*
 * Shows ranks ordered by points, highest first, binding each row through a RankingViewHolder
 * stored in the view's tag. Sorting happens only in notifyDataSetChanged, so before the first call
 * the rows follow the given list's order.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.Rank;
import com.ixnenix.gym7.viewHolder.RankingViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankingListAdapter extends ACustomListAdapter {

    private Context mContext;
    private List<Rank> mList;

    private LayoutInflater mInflater;

    public RankingListAdapter(Context context, List<Rank> list) {
        super();
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public void notifyDataSetChanged() {
        // Sorts the caller's list in place, descending: points 10, 30, 20 become 30, 20, 10. Equal
        // points keep their relative order, as Collections.sort is stable.
        Collections.sort(mList, new Comparator<Rank>() {
            @Override
            public int compare(Rank lhs, Rank rhs) {
                return rhs.getPoints() - lhs.getPoints();
            }
        });
        super.notifyDataSetChanged();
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
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingViewHolder vh;
        if (convertView == null) {
            // Inflated with no parent, so the layout parameters declared on the row's root in XML
            // are not applied.
            convertView = mInflater.inflate(R.layout.rank_list_item, null);
            vh = new RankingViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RankingViewHolder) convertView.getTag();
        }

        Rank rank = mList.get(position);
        vh.setContent(mContext, position, position, rank);
        return convertView;
    }
}
