/*
 * Shows the saved sessions as one row of cards on a TV browse screen and deletes the one the user
 * confirms. While resumed, the activity is registered with ExerciseContainerManager. onResume asks
 * the manager for the containers asynchronously, onExerciseContainersRetrieved copies them into
 * mExerciseContainers, and build() redraws the row. The onItemSelected callback opens a
 * confirmation dialog whose OK button asks the manager to delete the session. The delete callback,
 * on success or failure, starts the same fetch again, so the row is always redrawn from the stored
 * data.
 */
package com.ixnenix.gym7.activity.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.WorkoutGridFragment;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.gym7.presenters.SessionCardPresenter;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

import java.util.ArrayList;
import java.util.List;

public class TVDeleteSessionActivity extends AppCompatActivity implements WorkoutGridFragment.WorkoutGridFragmentEvent, ExerciseContainerManager.ExerciseContainerManagerEvent {

    private static final String TAG = TVDeleteSessionActivity.class.getCanonicalName();

    private ArrayObjectAdapter mRowsAdapter;

    /**
     * Data list of sessions
     */
    private List<SessionGridItem> mExerciseContainers;
    private BrowseFragment mBrowseFragment;
    /**
     * Session chosen in the last onItemSelected call. The dialog's OK listener reads this field
     * when the button is pressed, not when the dialog was built, so it deletes whichever session
     * was chosen last.
     */
    private ExerciseContainer mClickedSession;


    public TVDeleteSessionActivity() {
        super();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate");

        setContentView(R.layout.activity_delete_session);

        mBrowseFragment = (BrowseFragment) getFragmentManager().findFragmentById(R.id.browse_fragment);
        mBrowseFragment.setHeadersState(BrowseFragment.HEADERS_DISABLED);
        mBrowseFragment.setTitle("Choose session to delete");
        mBrowseFragment.setBrandColor(getResources().getColor(R.color.app_bg_color));


        // Starts empty and is filled only in onExerciseContainersRetrieved, so the screen has no
        // rows until the first fetch started in onResume answers.
        mExerciseContainers = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        GYMLog.d(TAG, "onResume");
        super.onResume();
        ExerciseContainerManager.addListener(this);
        reloadGridData();
    }

    @Override
    protected void onPause() {
        GYMLog.d(TAG, "onPause");
        super.onPause();
        // Added again by onResume, which reloads the grid, so a screen left or closed gets no
        // callback.
        ExerciseContainerManager.removeListener(this);
    }

    private void build() {
        GYMLog.d(TAG, "build");

        // create sessions block
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // Each card is a SessionGridItem drawn by this presenter, in the order the manager
        // returned the containers.
        SessionCardPresenter cardPresenter = new SessionCardPresenter(this);

        // Header id counter; with this single row the Sessions header gets id 0.
        int i = 0;
        ArrayObjectAdapter listSessionsRowAdapter = new ArrayObjectAdapter(cardPresenter);
        for (SessionGridItem session : mExerciseContainers) {
            listSessionsRowAdapter.add(session);
        }
        HeaderItem sessionsHeader = new HeaderItem(i++, "Sessions");
        mRowsAdapter.add(new ListRow(sessionsHeader, listSessionsRowAdapter));

        // A new adapter replaces the old one on each fetch, which is how a deleted session
        // disappears; cards are never removed one by one.
        mBrowseFragment.setAdapter(mRowsAdapter);
        // With the headers disabled, leanback builds the rows view only for a selected row
        mBrowseFragment.setSelectedPosition(0);
    }

    @Override
    public void onItemSelected(ExerciseContainer container) {
        GYMLog.d(TAG, "onExerciseClickedOn, container : " + container);

        mClickedSession = container;
        // Cancelling or dismissing the dialog does nothing; the manager is called only from OK.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Are you sure you want to delete this session ?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The outcome comes back through onExerciseContainerDeleted or
                        // onExerciseContainerDeleteFailed, and both fetch the list again.
                        ExerciseContainerManager.deleteExerciseContainer(mClickedSession);
                    }
                });
        dialogBuilder.show();
    }

    @Override
    public void onNewSessionItemSelected() {
        // not used
    }

    /**** ExerciseContainerManagerEvent Implementation ****/

    @Override
    public void onExerciseContainersRetrieved(List<ExerciseContainer> containers) {
        GYMLog.d(TAG, "onExerciseContainersRetrieved");
        // A null list is ignored and the current row stays as it is; an empty list clears the row
        // to no cards.
        if (containers != null) {
            GYMLog.d(TAG, "onExerciseContainersRetrieved, size : " + containers.size());
            mExerciseContainers.clear();
            for (ExerciseContainer container : containers) {
                // Containers whose id equals "classicId" are left out, so they are never offered
                // for deletion; TextUtils.equals also copes with a null id.
                if (!TextUtils.equals(container.getId(), "classicId")) {
                    mExerciseContainers.add(new SessionGridItem(container, SessionGridItem.TYPE_SESSION));
                }
            }
            build();
        }
    }

    @Override
    public void onExerciseContainersRetrieveFailed() {
        // not used
    }

    @Override
    public void onExerciseContainerDeleted() {
        GYMLog.d(TAG, "onExerciseContainerDeleted");
        // Fetching again, rather than dropping the card here, keeps mExerciseContainers in step
        // with what the manager holds.
        getSavedExerciseContainers();
    }

    @Override
    public void onExerciseContainerDeleteFailed() {
        // A failed delete also refetches, so the row still matches the stored data.
        getSavedExerciseContainers();
    }

    @Override
    public void onExerciseContainerSaved() {
        GYMLog.d(TAG, "onExerciseContainerSaved");
        // Saves and updates reported while this screen is resumed also trigger a refetch.
        reloadGridData();
    }

    @Override
    public void onExerciseContainerSaveFailed() {
        GYMLog.d(TAG, "onExerciseContainerSaveFailed");
        reloadGridData();
    }

    @Override
    public void onExerciseContainerUpdated() {
        GYMLog.d(TAG, "onExerciseContainerUpdated");
        reloadGridData();
    }

    @Override
    public void onExerciseContainerUpdateFailed() {
        reloadGridData();
    }

    private void reloadGridData() {
        GYMLog.d(TAG, "reloadGridData");
        getSavedExerciseContainers();
    }

    private void getSavedExerciseContainers() {
        // Returns at once; the list reaches this registered listener later through
        // onExerciseContainersRetrieved.
        ExerciseContainerManager.getExercisesContainersAsync();
    }

}
