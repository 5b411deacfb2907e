/*
 * Presents SessionGridItem entries as leanback image cards that embed an inflated
 * workout_grid_item layout, filled by a WorkoutGridViewHolder, with the session name as title.
 * CustomViewHolder pairs the leanback holder with that inner holder so binding can reuse it.
 * Clicking a card passes the item's session to the WorkoutGridFragmentEvent listener, and the
 * card's setSelected override switches its info area between the selected and idle colors.
 */
package com.ixnenix.gym7.presenters;

import android.content.Context;
import android.graphics.Color;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.WorkoutGridFragment;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.gym7.viewHolder.WorkoutGridViewHolder;
import com.ixnenix.mymodule.app.GYMLog;

public class SessionCardPresenter extends Presenter {

    private static final String TAG = SessionCardPresenter.class.getCanonicalName();
    private static int CARD_WIDTH = 600;
    private static int CARD_HEIGHT = 400;
    private Context mContext;
    private WorkoutGridFragment.WorkoutGridFragmentEvent mListener;

    public SessionCardPresenter(WorkoutGridFragment.WorkoutGridFragmentEvent listener){
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GYMLog.d(TAG, "onCreateViewHolder, this :" + this);

        // Must be set before confsetSelected runs below and before onBindViewHolder passes it to
        // setContent.
        mContext = parent.getContext();
        ImageCardView cardView = new ImageCardView(mContext) {
            @Override
            public void setSelected(boolean selected) {
                confsetSelected(selected, findViewById(R.id.info_field));
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setBackgroundColor(Color.WHITE);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent for layout params but not attached; addView then places it at a
        // fixed 600 by 400 px.
        View view = mInflater.inflate(R.layout.workout_grid_item, parent, false);
        cardView.addView(view, CARD_WIDTH, CARD_HEIGHT);
        // Returning the subclass lets onBindViewHolder cast back to it to reach the inner holder.
        CustomViewHolder res = new CustomViewHolder(cardView);

        confsetSelected(false, cardView.findViewById(R.id.info_field));
        return res;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        GYMLog.d(TAG, "onBindViewHolder, this :" + this);

        final SessionGridItem obj = (SessionGridItem) item;
        ImageCardView root = (ImageCardView) viewHolder.view;
        root.setTitleText(obj.getSession().getName());

        CustomViewHolder vh = (CustomViewHolder) viewHolder;
        // Fills the embedded layout from the session, with both int arguments fixed at 0.
        vh.mWorkoutGridViewHolder.setContent(mContext, 0, 0, obj.getSession());

        // The final item is captured, so the listener reports the session bound at this time; a
        // rebind installs a new listener in its place.
        setOnClickListener(viewHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemSelected(obj.getSession());
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        GYMLog.d(TAG, "onUnbindViewHolder, this :" + this);
    }

    private class CustomViewHolder extends ViewHolder {

        WorkoutGridViewHolder mWorkoutGridViewHolder;
        public CustomViewHolder(View view) {
            super(view);

            // Built on the whole card view, so its view lookups search the inflated layout added
            // inside the card.
            mWorkoutGridViewHolder = new WorkoutGridViewHolder(view);
        }
    }

    private void confsetSelected(boolean viewSelected, View view) {
        int selected_background = mContext.getResources().getColor(R.color.btn_selected_color);
        int default_background = mContext.getResources().getColor(R.color.btn_idle_color);
        view.findViewById(R.id.info_field).setBackgroundColor(viewSelected ? selected_background : default_background);
    }
}
