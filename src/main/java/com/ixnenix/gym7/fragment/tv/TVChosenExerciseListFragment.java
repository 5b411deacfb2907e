/*
 * Shows the exercises of an ExerciseContainer as a single leanback row of cards, with card
 * selection turned off. Once its activity is created it registers itself with the host
 * TVcustomizeContainerActivity through onInitfragment. Each setContainer call stores the container
 * and rebuilds the whole rows adapter from it.
 */
package com.ixnenix.gym7.fragment.tv;

import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.ixnenix.gym7.activity.tv.TVcustomizeContainerActivity;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.gym7.presenters.ExerciseCardPresenter;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

public class TVChosenExerciseListFragment extends RowsFragment implements ExerciseCardPresenter.ExerciseCardPresenterListener {

    public static final String TAG = TVChosenExerciseListFragment.class.getCanonicalName();

    private ExerciseContainer mExerciseContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast on the next line requires the host to be a TVcustomizeContainerActivity; any
        // other host throws ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((TVcustomizeContainerActivity)getActivity()).onInitfragment(this);
    }

    public void setContainer(ExerciseContainer container) {
        mExerciseContainer = container;
        build(mExerciseContainer);
    }

    /**
     * Builds fresh presenter and adapters on every call and replaces the previous adapter, so
     * nothing from an earlier container remains; an empty container yields the header with no
     * cards.
     */
    private void build(ExerciseContainer container) {
        GYMLog.d(TAG, "build");

        // Setup exercise cards
        ExerciseCardPresenter exerciseCardPresenter = new ExerciseCardPresenter(this);
        // Cards in this list are shown with selection disabled.
        exerciseCardPresenter.setCanBeSelected(false);

        // Create row adapter
        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // Init rows num
        int headerId = 0;

        // Add selected exercises row
        ArrayObjectAdapter listSessionsRowAdapter = new ArrayObjectAdapter(exerciseCardPresenter);
        // Cards appear in the order the container's exercise collection iterates.
        for (IExercise exo : container.getExercises()) {
            listSessionsRowAdapter.add(exo);
        }
        // headerId starts at 0, so this only row gets id 0; the post-increment leaves 1 for any
        // row added after it.
        HeaderItem sessionsHeader = new HeaderItem(headerId++, "Selected exercises");
        mRowsAdapter.add(new ListRow(sessionsHeader, listSessionsRowAdapter));

        setAdapter(mRowsAdapter);
    }

    /**
     * Card clicks reported by the presenter are ignored here.
     */
    @Override
    public void onExerciseClickedOn(SelectiveExercise exercise) {
    }
}
