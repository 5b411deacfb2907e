package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.gym7.model.SampleItem;

import java.util.List;

/**
 * Rows of the left menu. The caller's list is held, not copied. The selected row is the one whose
 * page number (SampleItem.position) was given to setSelectedIndex.
 */
public class LeftMenuAdapter extends BaseAdapter {

    private static final int SELECTED_BG_COLOR = 0x33000000;

    private List<SampleItem> mList;
    private LayoutInflater mInflater;
    private int mSelectedIndex = -1;

    public LeftMenuAdapter(Context context, List<SampleItem> list) {
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Takes a page number (SampleItem.position), not a list index.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.left_menu_nav_item, parent, false);
        }
        SampleItem item = mList.get(position);

        TextView text = (TextView) convertView.findViewById(R.id.left_menu_item_text);
        text.setText(item.tag);

        ImageView icon = (ImageView) convertView.findViewById(R.id.left_menu_item_icon);
        if (item.iconRes != -1) {
            icon.setImageResource(item.iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Greyed when the entry may be blocked and nobody is logged in.
        boolean blocked = item.canBeBlockIfUserNotAuthent && !UserManager.getInstance().isUserAuthent();
        convertView.setAlpha(blocked ? 0.5f : 1.0f);

        convertView.setBackgroundColor(item.position == mSelectedIndex ? SELECTED_BG_COLOR : Color.TRANSPARENT);
        return convertView;
    }
}
