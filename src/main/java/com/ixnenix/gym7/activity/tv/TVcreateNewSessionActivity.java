/*
 * Lets the user build a new session on TV by picking from a fixed set of exercises, grouped into
 * one row per category and followed by a Continue row. onExerciseClickedOn stores the clicked
 * exercise in mClickedExercise and shows ExerciseDetailSelectFragment, which is configured from
 * that field in onIniFragment. The fragment's callbacks then either mark the exercise selected
 * with a repeat count or unselect it, and remove the fragment. Continue turns the selection into a
 * new ExerciseContainer and opens TVcustomizeContainerActivity for it. This screen finishes with
 * RESULT_OK once that screen returns RESULT_OK.
 */
package com.ixnenix.gym7.activity.tv;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.tv.ExerciseDetailSelectFragment;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.gym7.presenters.ContinuePresenter;
import com.ixnenix.gym7.presenters.ExerciseCardPresenter;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVcreateNewSessionActivity extends AppCompatActivity implements ExerciseCardPresenter.ExerciseCardPresenterListener, ExerciseDetailSelectFragment.ExerciseDetailSelectFragmentListener, ContinuePresenter.ContinuePresenterListener {


    public static final String TAG = TVcreateNewSessionActivity.class.getCanonicalName();

    protected BrowseFragment mBrowseFragment;
    private List<SelectiveExercise> mExercisesList;
    /**
     * Exercise whose detail fragment is open. It must be set before the fragment reaches
     * onIniFragment, and onCancel unselects it.
     */
    private SelectiveExercise mClickedExercise;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_create_session);

        mBrowseFragment = (BrowseFragment) getFragmentManager().findFragmentById(R.id.browse_fragment);
        mBrowseFragment.setHeadersState(BrowseFragment.HEADERS_DISABLED);
        mBrowseFragment.setTitle("Choose exercises");
        mBrowseFragment.setBadgeDrawable(getResources().getDrawable(
                R.drawable.ic_launcher));


        mExercisesList = new ArrayList<>();
        // Built once here and shared by the rows and getSelectedExercises, so the selection state
        // set on these objects is what Continue reads.
        mExercisesList.addAll(constructExercises(getApplicationContext()));

        build();

    }

    /**
     * Hands the detail fragment the exercise stored by onExerciseClickedOn; fragments of any other
     * type are ignored.
     */
    public void onIniFragment(Fragment frag) {
        GYMLog.d(TAG, "onIniFragment fragment : " + frag);
        if (frag instanceof ExerciseDetailSelectFragment) {
            ((ExerciseDetailSelectFragment)frag).configure(mClickedExercise);
        }
    }

    private void build() {
        GYMLog.d(TAG, "build");

        ExerciseCardPresenter cardPresenter = new ExerciseCardPresenter(this);

        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        int i = 0;
        // categorie row
        // sort content
        Map<IExercise.Categorie, List<SelectiveExercise>> categorieMap = new HashMap<>(); // key is categorie and the values are the exercise related to the cat. key.
        for (SelectiveExercise exo : mExercisesList) {
            List<SelectiveExercise> list = categorieMap.get(exo.getCategorie());
            if (list == null) {
                list = new ArrayList<>();
                categorieMap.put(exo.getCategorie(), list);
            }
            list.add(exo);
        }
        // Rows follow the HashMap's key order, not the order of mExercisesList or of the enum, so
        // category rows may come in any order. Exercises inside a row keep list order.
        for (IExercise.Categorie cat : categorieMap.keySet()) {
            ArrayObjectAdapter listSessionsRowAdapter = new ArrayObjectAdapter(cardPresenter);
            List<SelectiveExercise> list = categorieMap.get(cat);
            for (SelectiveExercise selectExo : list) {
                listSessionsRowAdapter.add(selectExo);
            }
            // The header text is the enum constant's name exactly as declared.
            HeaderItem sessionsHeader = new HeaderItem(i++, cat.name());
            mRowsAdapter.add(new ListRow(sessionsHeader, listSessionsRowAdapter));
        }

        // continue row
        ContinuePresenter continuePresenter = new ContinuePresenter(this);
        ArrayObjectAdapter continueRowAdapter = new ArrayObjectAdapter(continuePresenter);
        // The Continue row holds a single string item drawn by ContinuePresenter, whose listener
        // is this activity's onContinueClicked.
        continueRowAdapter.add("Continue");
        HeaderItem continueSessionsHeader = new HeaderItem(i++, "Continue");
        mRowsAdapter.add(new ListRow(continueSessionsHeader, continueRowAdapter));

        mBrowseFragment.setAdapter(mRowsAdapter);
        // With the headers disabled, leanback builds the rows view only for a selected row
        mBrowseFragment.setSelectedPosition(0);
    }

    /**
     * Builds the thirteen exercises from fixed keys, each created with the application context.
     * This order sets the order inside each category row and in the selection.
     */
    private List<SelectiveExercise> constructExercises(Context context) {
        List<SelectiveExercise> res = new ArrayList<>();
        res.add(new SelectiveExercise(context, "exo1"));
        res.add(new SelectiveExercise(context, "exo2"));
        res.add(new SelectiveExercise(context, "exo3"));
        res.add(new SelectiveExercise(context, "exo4"));
        res.add(new SelectiveExercise(context, "exo5"));
        res.add(new SelectiveExercise(context, "exo6"));
        res.add(new SelectiveExercise(context, "exo7"));
        res.add(new SelectiveExercise(context, "exo8"));
        res.add(new SelectiveExercise(context, "exo9"));
        res.add(new SelectiveExercise(context, "exo10"));
        res.add(new SelectiveExercise(context, "exo11"));
        res.add(new SelectiveExercise(context, "exo12"));
        res.add(new SelectiveExercise(context, "exo13"));
        return res;
    }

    @Override
    public void onExerciseClickedOn(SelectiveExercise exo) {
        GYMLog.d(TAG, "onExerciseClickedOn, exercise : " + exo);
        mClickedExercise = exo;
        // Added to the back stack, so Back also closes the detail view.
        ExerciseDetailSelectFragment frag = new ExerciseDetailSelectFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.detail_fragment, frag, "ExerciseDetailSelectFragment")
                .addToBackStack("")
                .commit();
    }

    private void removeDetailFragment() {
        GYMLog.d(TAG, "removeDetailFragment");
        // Looks the fragment up by the tag given in onExerciseClickedOn; if it is already gone,
        // nothing is done.
        Fragment frag = getFragmentManager().findFragmentByTag("ExerciseDetailSelectFragment");
        if (frag != null) {
            getFragmentManager().beginTransaction().
                    remove(frag)
                    .commit();
        }

    }

    @Override
    public void onExerciseSelected(SelectiveExercise exo, int repeatCount) {
        GYMLog.d(TAG, "onExerciseSelected");
        // Selecting the same exercise again overwrites the count rather than adding to it.
        exo.setSelectionState(true);
        exo.setRepeatCount(repeatCount);
        removeDetailFragment();
    }

    @Override
    public void onCancel() {
        GYMLog.d(TAG, "onCancel");
        // Cancelling also clears an earlier selection of the same exercise, not only the pending
        // choice.
        mClickedExercise.setSelectionState(false);
        removeDetailFragment();
    }

    @Override
    public void onContinueClicked() {
        // Example: exo2 selected with repeat 2 and exo5 with repeat 1 give a list of 3, so
        // Continue goes on. With nothing selected the size is 0, and only a toast is shown.
        if (getSelectedExercises().size() > 0) {
            // A freshly generated id is used, so each Continue press makes another container.
            ExerciseContainer container = ExerciseContainer.getOrCreate(ExerciseContainer.generateId());
            container.setName("New session");
            container.addExercises(getSelectedExercises());

            Intent intent = new Intent(this, TVcustomizeContainerActivity.class);
            // Only the id travels in the intent, under the "sessionID" key.
            intent.putExtra("sessionID", container.getId());
            startActivityForResult(intent, TVcustomizeContainerActivity.CUSTOMIZE_CONTAINER_REQUEST_CODE);
        } else {
            Toast.makeText(this, "Must select at least one exercise", Toast.LENGTH_LONG).show();
        }
    }

    private List<IExercise> getSelectedExercises() {
        List<IExercise> res = new ArrayList<>();
        for (SelectiveExercise exo : mExercisesList) {
            if (exo.isSelected()) {
                // Each selected exercise is added once per repeat, in list order, so the same
                // object can appear several times; a count of 0 or less adds nothing.
                for (int i = 0 ; i < exo.getRepeatCount() ; i++) {
                    res.add(exo);
                }
            }
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GYMLog.d(TAG, "onActivityResult, requestCode =" + requestCode + ", resultCode : " + resultCode);
        // Only a confirmed customization ends this screen and passes RESULT_OK up to the activity
        // that started it. Any other result leaves the picker open with the selection intact.
        if (requestCode == TVcustomizeContainerActivity.CUSTOMIZE_CONTAINER_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
