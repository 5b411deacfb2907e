/*
 * Hands a reminder day and a shared event listener to the custom grid view that serves as this
 * holder's root view.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.view.View;

import com.ixnenix.gym7.view.ReminderGridItemView;
import com.ixnenix.playerservice.module.model.ReminderDay;

public class ReminderGridItemViewHolder extends AbstractViewHolder<ReminderDay> {

    private ReminderGridItemView.ReminderGridItemViewEvent mListener;

    /**
     * The listener is kept and passed to the view on every bind.
     */
    public ReminderGridItemViewHolder(View rootView, ReminderGridItemView.ReminderGridItemViewEvent listener) {
        super(rootView);
        mListener = listener;
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, ReminderDay content) {
        // The root view must be a ReminderGridItemView or this cast throws ClassCastException.
        ReminderGridItemView view = (ReminderGridItemView) mRootView;
        view.setReminderDay(content);
        view.setListener(mListener);
    }
}
