package com.ixnenix.gym7.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixnenix.gym7.R;

/**
 * The "new session" grid tile: a square cell showing a plus and the words "New session". Clicks
 * are handled by the GridView that holds it.
 */
public class CreateNewSessionView extends GridItemContainer {

    public CreateNewSessionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.create_nav_session_tile, this, true);
    }
}
