/*
 * Binds a selectable exercise row: name, icon on a coloured oval, a checkbox, and a repeat counter
 * that is shown only while the exercise is selected. setContent stores the exercise and wires this
 * holder as the listener of the checkbox, the minus and plus buttons and the whole row. Checkbox
 * changes and row taps both write the selection state back into the shared SelectiveExercise. The
 * counter buttons write the repeat count back to it too, and the view is then refreshed from that
 * object. Child views are found lazily on first use and cached.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.mymodule.app.GYMLog;

public class AllExerciseListItemViewHolder extends AbstractViewHolder<SelectiveExercise>
        implements CompoundButton.OnCheckedChangeListener,
                    View.OnClickListener
{

    private static final String TAG = AllExerciseListItemViewHolder.class.getCanonicalName();
    private TextView    mExerciceName;
    private ImageView   mExoImageView;
    private CheckBox    mCheckBox;
    private View mDescriptionLayout;
    private TextView mRepeat;
    private View mRepeatMinus;
    private View mRepeatPlus;
    private View mMainLayout;

    /**
     * The exercise currently bound; the click and check handlers modify it directly.
     */
    private SelectiveExercise mContent = null;

    public AllExerciseListItemViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, SelectiveExercise exo) {

        // Compared by reference, so binding the same object again skips the whole refresh even if
        // its fields changed since the last bind.
        if( mContent != exo ) {
            // Assigned before the listeners and the checkbox state are set, so any callback fired
            // during binding already acts on the new exercise.
            mContent = exo;

            getExerciceName().setText(exo.getDescription());
            getExerciceImage().setImageResource(exo.getImageResId());
            // Builds a fresh anti-aliased oval filled with the exercise's colour and uses it as
            // the icon background.
            OvalShape shape = new OvalShape();
            ShapeDrawable drawable = new ShapeDrawable( shape );
            drawable.setDither(true);
            drawable.setPadding(1,1,1,1);
            drawable.getPaint().setColor(exo.getBgColor());
            drawable.getPaint().setAntiAlias(true);
            getExerciceImage().setBackgroundDrawable(drawable);

            getExerciceCheckBox().setOnCheckedChangeListener(this);
            // Runs after the checked listener is attached, so setChecked may call
            // onCheckedChanged, which only writes the same selection state back.
            updateDescriptionLayout();

            getRepeatMinus().setOnClickListener(this);
            getRepeatPlus().setOnClickListener(this);
            getMainLayout().setOnClickListener(this);
            updateRepeatView(exo);

        } else {
            GYMLog.d(TAG, "setContent block update");
        }
    }

    private void updateRepeatView(SelectiveExercise content){
        getRepeatTextview().setText(String.valueOf(content.getRepeatCount()));
    }
    /**
     * Shows the repeat section only for a selected exercise and makes the checkbox match the
     * model, for example selected true gives VISIBLE and checked.
     */
    private void updateDescriptionLayout() {
        boolean isChecked = mContent.isSelected();
        if( isChecked ){
            getRepeatLayout().setVisibility(View.VISIBLE);
        }else{
            getRepeatLayout().setVisibility(View.GONE);
        }
        // If the box's state differs, this fires onCheckedChanged, which stores the same value and
        // calls back here once more; the second call changes nothing, so the loop stops.
        getExerciceCheckBox().setChecked(isChecked);
    }

    private TextView getExerciceName(){
        if( mExerciceName == null) {
            mExerciceName = (TextView) mRootView.findViewById(R.id.exercise_name);
        }
        return mExerciceName;
    }

    private ImageView getExerciceImage(){
        if (mExoImageView == null) {
            mExoImageView = (ImageView) mRootView.findViewById(R.id.exercise_img);
        }
        return mExoImageView;
    }

    private CheckBox getExerciceCheckBox(){
        if (mCheckBox == null) {
            mCheckBox = (CheckBox) mRootView.findViewById(R.id.exercise_checkbox);
        }
        return mCheckBox;
    }
    private View getRepeatLayout(){
        if (mDescriptionLayout == null) {
            mDescriptionLayout = mRootView.findViewById(R.id.exercise_description_repeat_layout);
        }
        return mDescriptionLayout;
    }
    private TextView getRepeatTextview(){
        if (mRepeat == null) {
            mRepeat = (TextView) mRootView.findViewById(R.id.exercise_repeat_value);
        }
        return mRepeat;
    }
    private View getRepeatMinus(){
        if (mRepeatMinus == null) {
            mRepeatMinus = mRootView.findViewById(R.id.exercise_repeat_minus);
        }
        return mRepeatMinus;
    }
    private View getRepeatPlus(){
        if (mRepeatPlus == null) {
            mRepeatPlus = mRootView.findViewById(R.id.exercise_repeat_plus);
        }
        return mRepeatPlus;
    }

    private View getMainLayout(){
        if (mMainLayout == null) {
            mMainLayout = mRootView.findViewById(R.id.main_layout);
        }
        return mMainLayout;
    }

    /**
     * Fired by taps on the box and by setChecked calls; it stores the new state and refreshes the
     * repeat section.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mContent.setSelectionState(isChecked);
        updateDescriptionLayout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch( id ){
            case R.id.main_layout:
                // A row tap flips the selection, e.g. selected becomes unselected.
                boolean newState = mContent.isSelected() ? false : true;
                mContent.setSelectionState(newState);

                updateDescriptionLayout();
                break;
            case R.id.exercise_repeat_minus:
                int repeatMinus = mContent.getRepeatCount();
                // The count never goes below 1 here: at 1 the tap is ignored, at 3 it becomes 2.
                if( repeatMinus > 1 ) {
                    repeatMinus--;
                    mContent.setRepeatCount(repeatMinus);
                    updateRepeatView( mContent );
                }
                break;

            // This code sets no upper limit on the count.
            case R.id.exercise_repeat_plus:
                int repeat = mContent.getRepeatCount();
                repeat++;
                mContent.setRepeatCount(repeat);
                updateRepeatView( mContent );
                break;

        }
    }
}
