/*
 * Screen for editing one exercise's duration in seconds. It shows the exercise image on a round
 * coloured background, its long description and an editable duration, and reports cancel or
 * validate to its handler. The exercise arrives through setExercice and is drawn by updateUI, both
 * then and when the view is created. The typed duration is written back into the exercise object
 * on validate or on any editor action. The handler receives no value, only the click.
 */
package com.ixnenix.gym7.fragment;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.playerservice.module.model.IExercise;

public class ConfigureExerciseFragment extends ABaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private IExercise mExercise;
    private EditText mDurationEdit;
    private ImageView mExoImage;
    private View mCancel;
    private View mValidate;
    private TextView mLongDescription;
    private ConfigureExerciceFragmentEvent mListener;

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        // The handler must implement ConfigureExerciceFragmentEvent, or this cast throws
        // ClassCastException.
        mListener = (ConfigureExerciceFragmentEvent) fragmentHandler;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.configure_exo_fragment, container, false);
        mExoImage = (ImageView) root.findViewById(R.id.exo_image);
        mDurationEdit = (EditText) root.findViewById(R.id.exercise_duration_edit);
        mCancel = root.findViewById(R.id.validator_cancel);
        mValidate = root.findViewById(R.id.validator_validate);
        mLongDescription = (TextView) root.findViewById(R.id.exercise_long_description);

        mCancel.setOnClickListener(this);
        mValidate.setOnClickListener(this);
        mDurationEdit.setOnEditorActionListener(this);
        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Draws an exercise that was given before the view existed.
        updateUI();
        super.onViewCreated(view, savedInstanceState);
    }

    public void setExercice(IExercise exercise) {
        this.mExercise = exercise;
        updateUI();
    }

    private void updateUI() {
        // Without an exercise the views keep their layout content.
        if (mExercise != null) {
            mDurationEdit.setText(String.valueOf(mExercise.getDurationSec()));
            // Puts the cursor after the last digit so typing continues the number.
            mDurationEdit.setSelection(mDurationEdit.getText().length());
            mExercise.setDurationSec(mExercise.getDurationSec());
            mLongDescription.setText(mExercise.getLongDescription());
            mExoImage.setImageResource(mExercise.getImageResId());
            // Round background tinted with the exercise colour
            OvalShape shape = new OvalShape();
            ShapeDrawable background = new ShapeDrawable(shape);
            background.setDither(true);
            background.setPadding(1, 1, 1, 1);
            background.getPaint().setColor(mExercise.getBgColor());
            background.getPaint().setAntiAlias(true);
            mExoImage.setBackgroundDrawable(background);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.validator_cancel:
                mListener.onCancelClicked();
                break;
            case R.id.validator_validate:
                // The duration is stored first, so the handler reads the new value when it is told
                // of validation.
                updateDuration();
                mListener.onValidateClicked();
                break;
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        updateDuration();
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private void updateDuration() {
        // An emptied field becomes "0", both on screen and in the exercise, because
        // Integer.valueOf would throw on empty text. Example: clearing 45 and validating stores 0
        // seconds.
        if (TextUtils.isEmpty(mDurationEdit.getText())) {
            mDurationEdit.setText("0");
        }
        mExercise.setDurationSec(Integer.valueOf(mDurationEdit.getText().toString()));
    }

    public interface ConfigureExerciceFragmentEvent {
        void onCancelClicked();
        void onValidateClicked();
    }
}
