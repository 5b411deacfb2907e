/*
 * Shows SelectiveExercise items as leanback image cards with an exercise image, a description
 * title and a background color, and reports clicks to a listener. mMap links each view holder to
 * its bound exercise, and each card stores its holder as a tag, so the card's setSelected override
 * can find its exercise. The info area turns green for an exercise marked selected; otherwise it
 * follows focus selection between the selected and idle button colors.
 */
package com.ixnenix.gym7.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.HashMap;
import java.util.Map;

public class ExerciseCardPresenter extends Presenter {

    private static final String TAG = ExerciseCardPresenter.class.getCanonicalName();

    public interface ExerciseCardPresenterListener {
        public void onExerciseClickedOn(SelectiveExercise exo);
    }

    private Context mContext;
    /**
     * Keyed by view holder; rebinding the same holder replaces its entry, so lookups return the
     * latest bound exercise.
     */
    private Map<ViewHolder, SelectiveExercise> mMap = new HashMap<>();
    /**
     * While false, setSelected changes neither the info color nor the view's selected state.
     */
    private boolean mCanBeSelected = true;
    private ExerciseCardPresenterListener mListener;

    public ExerciseCardPresenter(ExerciseCardPresenterListener listener){
        mListener = listener;
    }

    public void setCanBeSelected(boolean canBeSelected){
        mCanBeSelected = canBeSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GYMLog.d(TAG, "onCreateViewHolder, this :" + this);
        GYMLog.d(TAG, "onBindViewHolder parent, height : " + parent.getHeight() + ", width : " + parent.getWidth());

        // Kept for confsetSelected and for loading drawables in onBindViewHolder, so it must be
        // set before the first card is built.
        mContext = parent.getContext();
        ImageCardView cardView = new ImageCardView(mContext) {
            @Override
            public void setSelected(boolean selected) {
                GYMLog.d(TAG, "setSelected : " + selected);
                ViewHolder vh = (ViewHolder) getTag();
                SelectiveExercise exo = mMap.get(vh);
                if(mCanBeSelected) {
                    // A holder not yet bound has no map entry and counts as an unselected
                    // exercise.
                    confsetSelected(selected, exo != null ? exo.isSelected() : false, this);
                    super.setSelected(selected);
                }
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        confsetSelected(false, false, cardView);
        // 16 dp converted to pixels, e.g. 32 px at a density of 2.0; the 200 dp image size below
        // likewise becomes 400 by 400 px.
        int padding = (int) (16 * parent.getContext().getResources().getDisplayMetrics().density);
        cardView.getMainImageView().setPadding(padding, padding, padding, padding);
        ViewHolder vh = new ViewHolder(cardView);
        cardView.setTag(vh);

        int size = (int)(200 * parent.getContext().getResources().getDisplayMetrics().density);
        cardView.setMainImageDimensions(size, size);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
        final SelectiveExercise exercise = (SelectiveExercise) item;

        mMap.put(viewHolder, exercise);
        GYMLog.d(TAG, "onBindViewHolder mExercise: " + exercise);

        ImageCardView root = (ImageCardView) viewHolder.view;
        GYMLog.d(TAG, "onBindViewHolder height : " + root.getHeight() + ", width : " + root.getWidth());

        Drawable draw = mContext.getDrawable(exercise.getImageResId());
        GYMLog.d(TAG, "onBindViewHolder dr height : " + draw.getIntrinsicHeight()+ ", dr width : " + draw.getIntrinsicWidth());

        root.setTitleText(exercise.getDescription());
        root.setMainImage(draw);
        root.setBackgroundColor(exercise.getBgColor());

        setOnClickListener(viewHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the map at click time rather than capturing the exercise, so the listener
                // gets whatever exercise is bound to this holder now.
                mListener.onExerciseClickedOn(mMap.get(viewHolder));
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    private void confsetSelected(boolean viewSelected, boolean exerciseSelected, View view) {

        // A selected exercise keeps the green fill whatever the focus state; viewSelected only
        // matters otherwise.
        if(exerciseSelected){
            // Solid color
            view.findViewById(R.id.info_field).setBackgroundResource(R.color.green_validate);
        }
        else{
            // Solid color
            int selected_background = mContext.getResources().getColor(R.color.btn_selected_color);
            int default_background = mContext.getResources().getColor(R.color.btn_idle_color);
            view.findViewById(R.id.info_field).setBackgroundColor(viewSelected ? selected_background : default_background);
        }


    }
}
