/*
 * Plain list adapter showing one fit_session_layout row per session, binding each row through a
 * FitSessionViewHolder kept in the view's tag. The list is held by reference, so changes to it
 * show after notifyDataSetChanged.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.FitSession;
import com.ixnenix.gym7.viewHolder.FitSessionViewHolder;

import java.util.List;

public class FitSessionsListAdapter extends ACustomListAdapter {


    private List<FitSession> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public FitSessionsListAdapter(Context context, List<FitSession> list) {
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
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FitSessionViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fit_session_layout, parent, false);
            viewHolder = new FitSessionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FitSessionViewHolder) convertView.getTag();
        }

        FitSession session = (FitSession) getItem(position);
        // The position is passed both as global and as in-list position, since this list has no
        // sections.
        viewHolder.setContent(mContext, position, position, session);
        return convertView;
    }
}
