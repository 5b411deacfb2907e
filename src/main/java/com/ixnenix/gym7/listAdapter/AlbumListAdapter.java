/*
 * Backs an album list view: getCount and getItem read the held list directly, and getView fills a
 * recycled or newly inflated music row with the title of the album at that position.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.playerservice.module.model.Album;

import java.util.List;

/**
 * One row per Album: its title next to a placeholder picture. The caller's list is held, not
 * copied, so edits show after notifyDataSetChanged.
 */
public class AlbumListAdapter extends ACustomListAdapter {

    private List<Album> mList;
    private LayoutInflater mInflater;

    public AlbumListAdapter(Context context, List<Album> list) {
        mList = list;
        // The inflater is fetched once here and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws from List.get.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell albums apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing one is inflated, with parent for
        // layout params but not attached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_music, parent, false);
        }
        // Only the title is set on each call, and the picture in the row is left untouched.
        Album album = mList.get(position);
        ((TextView) convertView.findViewById(R.id.music_item_title)).setText(album.getTitle());
        return convertView;
    }
}
