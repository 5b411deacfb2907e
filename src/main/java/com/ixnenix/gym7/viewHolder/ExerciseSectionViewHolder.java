/*
 * Binds a section header in the exercise list: the caption text and a background colour taken from
 * the section's first exercise. The header is only redrawn when a different Section object is
 * passed.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.listAdapter.ASectionAdapter.Section;
import com.ixnenix.gym7.model.SelectiveExercise;

public class ExerciseSectionViewHolder extends AbstractViewHolder<Section<? extends SelectiveExercise>>{

    private static final int SECTION_CAPTION_TEXVIEW_ID
            = R.id.list_section_default__caption;

    private TextView mTextView;
    private Section<? extends SelectiveExercise> mContent;

    public ExerciseSectionViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(Context context,
                           int globalPosition,
                           int elementPosition,
                           Section<? extends SelectiveExercise> content) {


        // Reference check: passing the same Section instance again leaves the header unchanged.
        if( mContent != content ) {
            mContent = content;

            // The section must hold at least one exercise, because get(0) supplies the colour.
            mRootView.setBackgroundColor(content.elements.get(0).getBgColor());
            getTextView().setText(content.caption);
        }
    }

    private TextView getTextView(){
        if (mTextView == null) {
            mTextView = (TextView) mRootView.findViewById(SECTION_CAPTION_TEXVIEW_ID);
        }
        return mTextView;
    }


}
