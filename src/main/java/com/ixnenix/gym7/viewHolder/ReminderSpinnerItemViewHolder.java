/*
 * Fills a reminder spinner item with the name of an exercise container; the text view is found
 * once under the root and cached.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

public class ReminderSpinnerItemViewHolder extends AbstractViewHolder<ExerciseContainer>
{

    private TextView mText;
    private boolean isSelectedView = false;

    public ReminderSpinnerItemViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, ExerciseContainer content) {
        getTextView().setText(content.getName());
    }

    /**
     * Only stores the flag; the field is set from outside the holder.
     */
    public void setIsSelectedView(boolean isSelectedView) {
        this.isSelectedView = isSelectedView;
    }

    private TextView getTextView(){
        if( mText == null ){
            mText = (TextView)mRootView.findViewById(R.id.item);
        }
        return mText;
    }
}
