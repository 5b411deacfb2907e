/*
 * Runs the TV home screen, a browse list of rows for the session now playing, the saved sessions,
 * customization options and settings. While resumed it is a listener of ExerciseContainerManager.
 * onResume starts an async fetch, onExerciseContainersRetrieved fills mExerciseContainers, and
 * build() recreates every row from that list and from PlayerHelper's current session. Any save,
 * update or delete callback fetches again. Session cards open GymActivity for that session, and
 * option cards are routed by their numeric id in onOptionClick to the create, delete, Google Fit
 * or settings screens.
 */
package com.ixnenix.gym7.activity.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.gym7.activity.NewPreferencesActivity;
import com.ixnenix.gym7.controller.PlayerHelper;
import com.ixnenix.gym7.fragment.WorkoutGridFragment;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.gym7.model.PresenterOptionsData;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.gym7.presenters.OptionsCardPresenter;
import com.ixnenix.gym7.presenters.SessionCardPresenter;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

import java.util.ArrayList;
import java.util.List;

public class TVHomeActivity extends AppCompatActivity implements
        ExerciseContainerManager.ExerciseContainerManagerEvent, WorkoutGridFragment.WorkoutGridFragmentEvent,
        OptionsCardPresenter.OptionsCardPresenterListener {

    public static final String TAG = TVHomeActivity.class.getCanonicalName();

    /**
     * Request code used for both the create and the delete screens. Since onResume refetches, the
     * home rows are rebuilt whenever either screen closes.
     */
    private static final int CREATE_CONTAINER_REQUEST_CODE = 3333;


    /**
     * Ids carried by the PresenterOptionsData cards and matched in onOptionClick. They must stay
     * distinct, and an id not handled there does nothing on click.
     */
    private static final int OPTION_NEW_SESSION_INDEX = 1;
    private static final int OPTION_DELETE_SESSION_INDEX = 2;
    private static final int OPTION_GOOGLE_FIT = 3;
    private static final int OPTION_SETTINGS = 4;

    /**
     * Starts the home screen in a new task after clearing the caller's task, so home becomes the
     * task root and Back from it does not return to the caller.
     */
    public static void launchActivity(Activity activity) {
        GYMLog.d(TAG, "launchActivity call startActivity");
        Intent intent = new Intent(activity, TVHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private ArrayObjectAdapter mRowsAdapter;

    /**
     * Data list of sessions
     */
    private List<SessionGridItem> mExerciseContainers;
    private BrowseFragment mBrowseFragment;


    public TVHomeActivity() {
        super();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreate, task id : " + getTaskId() + ", isRoot :" + isTaskRoot() + ", this :" + this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_home);

        mBrowseFragment = (BrowseFragment) getFragmentManager().findFragmentById(R.id.browse_fragment);
        mBrowseFragment.setHeadersState(BrowseFragment.HEADERS_DISABLED);
        mBrowseFragment.setTitle(getString(R.string.app_name));
        mBrowseFragment.setBadgeDrawable(getResources().getDrawable(R.drawable.ic_launcher));
        mBrowseFragment.setBrandColor(getResources().getColor(R.color.app_bg_color));


       // Starts empty and is filled only by onExerciseContainersRetrieved; build() is not called
       // until then.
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

        // fill mRowsAdapter with Rows
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // One presenter instance draws both the Now Playing card and the saved session cards.
        SessionCardPresenter cardPresenter = new SessionCardPresenter(this);

        // Header ids follow the order in which rows are added. With a current session they run 0
        // to 3 (Now Playing, sessions, customizations, options); without one they run 0 to 2.
        int i = 0;
        // create now playing row if currentSession exists
        if (PlayerHelper.getInstance().getCurrentSession() != null) {
            ArrayObjectAdapter listNowPlayingRowAdapter = new ArrayObjectAdapter(cardPresenter);
            listNowPlayingRowAdapter.add(new SessionGridItem(PlayerHelper.getInstance().getCurrentSession(), SessionGridItem.TYPE_SESSION));
            HeaderItem nowPlayingHeader = new HeaderItem(i++, "Now Playing");
            mRowsAdapter.add(new ListRow(nowPlayingHeader, listNowPlayingRowAdapter));
        }

        // create sessions block
        ArrayObjectAdapter listSessionsRowAdapter = new ArrayObjectAdapter(cardPresenter);
        for (SessionGridItem session : mExerciseContainers) {
            listSessionsRowAdapter.add(session);
        }
        HeaderItem sessionsHeader = new HeaderItem(i++, "Your sessions");
        mRowsAdapter.add(new ListRow(sessionsHeader, listSessionsRowAdapter));

        // create customizations block
        OptionsCardPresenter optionsCardPresenter = new OptionsCardPresenter(this);
        ArrayObjectAdapter custoListRowAdapter = new ArrayObjectAdapter(optionsCardPresenter);
        custoListRowAdapter.add(new PresenterOptionsData(OPTION_NEW_SESSION_INDEX, "New session", getDrawable(R.drawable.add_new_session)));
        // Example: with one saved session the size is 1 and the Delete card is left out, so the
        // delete screen can be opened only when at least two sessions exist.
        if (mExerciseContainers.size() > 1) { // can delete only if > 1
            custoListRowAdapter.add(new PresenterOptionsData(OPTION_DELETE_SESSION_INDEX, "Delete session", getDrawable(R.drawable.remove_session)));
        }
        custoListRowAdapter.add(new PresenterOptionsData(OPTION_GOOGLE_FIT, getString(R.string.left_menu_gg_fit), getDrawable(R.drawable.fit_ic)));

        HeaderItem custoHeader = new HeaderItem(i++, "Customizations");
        mRowsAdapter.add(new ListRow(custoHeader, custoListRowAdapter));

        // create settings block
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new OptionsCardPresenter(this));
        listRowAdapter.add(new PresenterOptionsData(OPTION_SETTINGS, "Settings", getDrawable(R.drawable.ic_menu_login)));
        HeaderItem header = new HeaderItem(i++, "Options");
        mRowsAdapter.add(new ListRow(header, listRowAdapter));

        // The rebuilt adapter replaces the old one whole on each fetch.
        mBrowseFragment.setAdapter(mRowsAdapter);
        // With the headers disabled, leanback builds the rows view only for a selected row
        mBrowseFragment.setSelectedPosition(0);
    }

    /**** ExerciseContainerManagerEvent Implementation ****/

    @Override
    public void onExerciseContainersRetrieved(List<ExerciseContainer> containers) {
        GYMLog.d(TAG, "onExerciseContainersRetrieved");
        // A null list leaves the rows untouched. An empty list still rebuilds, giving an empty
        // sessions row and no Delete card.
        if (containers != null) {
            GYMLog.d(TAG, "onExerciseContainersRetrieved, size : " + containers.size());
            mExerciseContainers.clear();
            for (ExerciseContainer container : containers) {
                // Every container is shown here, including one with the "classicId" id that the
                // delete screen leaves out.
                mExerciseContainers.add(new SessionGridItem(container, SessionGridItem.TYPE_SESSION));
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
        // Refetches so that mExerciseContainers and the rows match the manager after a delete made
        // while this screen is listening.
        getSavedExerciseContainers();
    }

    @Override
    public void onExerciseContainerDeleteFailed() {
        getSavedExerciseContainers();
    }

    @Override
    public void onExerciseContainerSaved() {
        GYMLog.d(TAG, "onExerciseContainerSaved");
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
        // Asynchronous; the list reaches this activity through onExerciseContainersRetrieved as a
        // registered listener.
        ExerciseContainerManager.getExercisesContainersAsync();
    }

    @Override
    public void onItemSelected(ExerciseContainer container) {
        GYMLog.d(TAG, "onClick");
        // Only the id is passed, under the "sessionID" key, the same key the create screen uses
        // for TVcustomizeContainerActivity.
        Intent intent = new Intent(getApplicationContext(), GymActivity.class);
        intent.putExtra("sessionID", container.getId());
        startActivity(intent);
    }

    @Override
    public void onNewSessionItemSelected() {
        // not used
    }


    @Override
    public void onOptionClick(int optionId) {
        GYMLog.d(TAG, "onOptionClick, id : " + optionId);
        switch (optionId) {
            case OPTION_NEW_SESSION_INDEX:
                Intent intent = new Intent(getApplicationContext(), TVcreateNewSessionActivity.class);
                // Started for a result; when it closes, onResume runs and refetches, so a new
                // session shows up in the rows.
                startActivityForResult(intent, CREATE_CONTAINER_REQUEST_CODE);
                break;
            case OPTION_DELETE_SESSION_INDEX:
                Intent intentDelete = new Intent(getApplicationContext(), TVDeleteSessionActivity.class);
                startActivityForResult(intentDelete, CREATE_CONTAINER_REQUEST_CODE);
                break;
            case OPTION_GOOGLE_FIT:
                Intent intentFit = new Intent(getApplicationContext(), TVGoogleFitActivity.class);
                // The Google Fit and settings screens are started without waiting for a result.
                startActivity(intentFit);
                break;
            case OPTION_SETTINGS:
                Intent intentSettings = new Intent(getApplicationContext(), NewPreferencesActivity.class);
                startActivity(intentSettings);
                break;
        }
    }
}
