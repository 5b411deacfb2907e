/*
 * Fills a chosen exercise row with its icon on a coloured oval, its duration in seconds, its
 * description and the description of its category. Unlike the selectable row, every call rebuilds
 * the background and rewrites every field, with no check on whether the same exercise is bound
 * already. Each child view is found once under the root view and cached for later binds.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.playerservice.module.model.IExercise;

public class ChosenExerciseViewHolder extends AbstractViewHolder<IExercise> {

    private TextView mDuration;
    private TextView mDescriptionName;
    private TextView mDescriptionCategory;
    private ImageView mExoImage;

    public ChosenExerciseViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, IExercise content) {

        getExoImage().setImageResource(content.getImageResId());

        // A new oval filled with the exercise's background colour, anti-aliased, goes behind the
        // icon on each bind.
        OvalShape shape = new OvalShape();
        ShapeDrawable drawable = new ShapeDrawable( shape );
        drawable.setDither(true);
        drawable.setPadding(1,1,1,1);
        drawable.getPaint().setColor(content.getBgColor());
        drawable.getPaint().setAntiAlias(true);
        getExoImage().setBackgroundDrawable(drawable);

        // The second count gets an "s" suffix, so 30 shows as "30s".
        getDuration().setText(content.getDurationSec()+"s");

        getDescriptionName().setText(content.getDescription());

        // Shows the description of the exercise's category, not a category name field.
        getDescriptionCategory().setText(content.getCategorie().getDescription());
    }

    private ImageView getExoImage(){
        if( mExoImage == null ){
            mExoImage = (ImageView)mRootView.findViewById(R.id.exercise_img);
        }
        return mExoImage;
    }

    private TextView getDuration(){
        if( mDuration == null ){
            mDuration = (TextView)mRootView.findViewById(R.id.exercise_duration_value);
        }
        return mDuration;
    }

    private TextView getDescriptionName(){
        if( mDescriptionName == null ){
            mDescriptionName = (TextView)mRootView.findViewById(R.id.exercise_name);
        }
        return mDescriptionName;
    }

    private TextView getDescriptionCategory(){
        if( mDescriptionCategory == null ){
            mDescriptionCategory = (TextView)mRootView.findViewById(R.id.exercise_category);
        }
        return mDescriptionCategory;
    }
}
