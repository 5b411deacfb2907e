/*
 * Handler behind the full exercise list: it builds a fixed catalogue of thirteen exercises, wraps
 * it in a list adapter, hands that adapter to the fragment in onCreate and later reads the user's
 * selection back from the adapter. Every other lifecycle and menu callback is empty.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.fragment.AllExercisesListFragment;
import com.ixnenix.gym7.listAdapter.AllExercisesListAdapter;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.List;

public class AllExercisesListFragmentHandler extends ABaseFragmentHandler<AllExercisesListFragment> {

    private static final String TAG = AllExercisesListFragmentHandler.class.getCanonicalName();

    private List<SelectiveExercise> mExercisesList;
    private AllExercisesListAdapter mListAdapter;

    public AllExercisesListFragmentHandler(AllExercisesListFragment fragment) {
        super(fragment);
        GYMLog.d(TAG, "ctr");
        mExercisesList = new ArrayList<SelectiveExercise>();
        mExercisesList.clear();
        // Runs after super() so the fragment is already set; if it has no activity yet,
        // getApplicationContext returns null and each exercise is built with a null context.
        mExercisesList.addAll(constructExercises(getApplicationContext()));
        // Created once per handler, so the same adapter is handed over each time onCreate runs for
        // a new fragment view.
        mListAdapter = new AllExercisesListAdapter(getActivity(), mExercisesList);
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {

    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onCreate(AllExercisesListFragment fragment) {
        GYMLog.d(TAG, "onCreate");
        fragment.setAdapter(mListAdapter);
    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
        
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromActivity) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The identifiers exo1 to exo13 are added in this fixed order, one SelectiveExercise each.
     */
    private List<SelectiveExercise> constructExercises(Context context) {
        List<SelectiveExercise> res = new ArrayList<SelectiveExercise>();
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

    public ArrayList<IExercise> getSelectedExercises() {
        ArrayList<IExercise> res = new ArrayList<IExercise>();

        // Walks the adapter's ordered items rather than mExercisesList, so the result follows the
        // adapter's order. Each selected exercise is added once per repeat, as the same instance:
        // a selected item with repeat count 3 yields three entries, and one with count 0 yields
        // none.
        for (SelectiveExercise selExo : mListAdapter.getOrderedItems()) {
            if (selExo.isSelected()) {
                for (int i = 0; i < selExo.getRepeatCount(); i++) {
                    res.add(selExo);
                }
            }
        }

        return res;
    }

}
