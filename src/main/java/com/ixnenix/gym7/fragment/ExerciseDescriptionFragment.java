/*
 * Shows an exercise's long description with an OK button, and reports the click to the hosting
 * activity. The activity must implement ExerciseDescriptionFragmentEventListener and must be a
 * GymActivity. Once the activity is created, the fragment tells it through onFragmentCreated, and
 * the activity can then call configure to fill the text.
 */
package com.ixnenix.gym7.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.IExercise;

public class ExerciseDescriptionFragment extends Fragment implements View.OnClickListener {

    /**
     * TAG
     */
    private static final String TAG = ExerciseDescriptionFragment.class.getCanonicalName();

    /**
     * Client to ExerciseDescriptionFragment
     */
    public interface ExerciseDescriptionFragmentEventListener {

        void onOkClicked();
    }
    /**
     * Client attached to this fragment
     */
    private ExerciseDescriptionFragmentEventListener mListener;

    /**
     * The exercise to describe
     */
    private IExercise mExercise;

    /**
     * Content of this fragment
     */
    private TextView mDescription;
    private View mOkBtn;

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public ExerciseDescriptionFragment() {
        super();
        GYMLog.d(TAG, "ctr, this :" + this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreateView, this :" + this);
        View view = inflater.inflate(R.layout.exercise_description_fragment, container, false);
        mDescription = (TextView) view.findViewById(R.id.exercise_long_description);
        mOkBtn = view.findViewById(R.id.exercise_long_description_ok);
        mOkBtn.setOnClickListener(this);


        return view;
    }

    /**
     * Set the {@link ExerciseDescriptionFragmentEventListener}
     *
     * @param activity
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement the listener interface, or this cast throws
        // ClassCastException.
        mListener = (ExerciseDescriptionFragmentEventListener) activity;
    }


    /**
     * Tells the activity this fragment has been created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GYMLog.d(TAG, "onActivityCreated, this :" + this);
        ((GymActivity) getActivity()).onFragmentCreated(this);

    }

    /**
     * The exercise is stored and shown at once, so this must come after onCreateView has set
     * mDescription.
     */
    public void configure(final IExercise exercise) {
        mExercise = exercise;
        refreshUI();
    }

    private void refreshUI() {
        GYMLog.d(TAG, "refreshUI, this :" + this + ", mExercise :" + mExercise);
        // With a null exercise the description text is left unchanged.
        if (mExercise != null) {
            mDescription.setText(mExercise.getLongDescription());
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the OK button has this listener, so the click needs no id check.
        mListener.onOkClicked();
    }
}
