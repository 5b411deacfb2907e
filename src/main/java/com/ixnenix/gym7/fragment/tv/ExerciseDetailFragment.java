/*
 * Shows a leanback details screen for one exercise, with Ok and Cancel actions, and reports the
 * button pressed to the hosting activity. configure stores the exercise and builds a one-row
 * adapter whose row presenter draws the exercise through ExerciseDetailsPresenter. The action
 * listener later reads the stored exercise, so configure must run before any click. It must also
 * run while the fragment is attached, because it reads resources.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;

import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.gym7.presenters.ExerciseDetailsPresenter;
import com.ixnenix.mymodule.app.GYMLog;

public class ExerciseDetailFragment extends DetailsFragment {

    private static final String TAG = ExerciseDetailFragment.class.getCanonicalName();

    private SelectiveExercise mExercise;

    private ExerciseDetailFragmentListener mListener;

    private ArrayObjectAdapter mRowsAdapter;

    public interface ExerciseDetailFragmentListener {
        void onExerciseSelected(SelectiveExercise exercise);
        void onExerciseNotSelected(SelectiveExercise exercise);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement ExerciseDetailFragmentListener, or this cast throws
        // ClassCastException.
        mListener = (ExerciseDetailFragmentListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a fresh adapter and replaces the old one, so calling again swaps the
     * exercise shown instead of adding a row.
     */
    public void configure(SelectiveExercise exercise) {
        mExercise = exercise;
        buildDetails(exercise);
    }

    private void buildDetails(SelectiveExercise exercise) {
        GYMLog.d(TAG, "buildDetails");
        ClassPresenterSelector selector = new ClassPresenterSelector();
        // Attach the exercise details presenter to the row presenter:
        DetailsOverviewRowPresenter rowPresenter = new DetailsOverviewRowPresenter(new ExerciseDetailsPresenter());

        selector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        // The selector maps a presenter only for DetailsOverviewRow, so this adapter can hold only
        // rows of that class.
        mRowsAdapter = new ArrayObjectAdapter(selector);

        DetailsOverviewRow detailsOverview = new DetailsOverviewRow(exercise);
        // getResources needs the fragment to be attached to an activity at this point.
        detailsOverview.setImageDrawable(getResources().getDrawable(exercise.getImageResId()));
        // The ids 1 and 2 are matched by the switch in the click listener below, so changing one
        // means changing the other.
        detailsOverview.addAction(new Action(1, "Ok"));
        detailsOverview.addAction(new Action(2, "Cancel"));
        mRowsAdapter.add(detailsOverview);
        setAdapter(mRowsAdapter);

        rowPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Any action id other than 1 or 2 falls through the switch and is ignored.
                switch ((int) action.getId()) {
                    case 1:
                        // This reads the field rather than the method parameter, so it reports
                        // whichever exercise was configured last.
                        mListener.onExerciseSelected(mExercise);
                        break;
                    case 2:
                        mListener.onExerciseNotSelected(mExercise);
                        break;
                }
            }
        });
    }

}
