/*
 * Backs the session customization screen: it takes an exercise container and a listener at
 * construction and builds a list adapter over the container's exercises in onCreate. That adapter
 * goes to the inner chosen-exercises list fragment, and item clicks and session name edits from
 * the fragments are relayed to the listener.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.fragment.ChosenExercisesListFragment;
import com.ixnenix.gym7.fragment.CustomizeSessionFragment;
import com.ixnenix.gym7.listAdapter.ChosenExercisesListAdapter;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

/**
 * 
 * Example of Handler !
 * 
 * On va écouter l'event du fragment, qui pourra ensuite être transmit à l'activité 
 * 
 */
public class CustomizeSessionFragmentHandler extends ABaseFragmentHandler<CustomizeSessionFragment> implements ChosenExercisesListFragment.ChosenExercicesListFragmentEvent, CustomizeSessionFragment.CustomizeSessionFragmentEvent {

    private ChosenExercisesListAdapter mListAdapter;

    private ExerciseContainer mContainer;

    private CustomizeSessionFragmentHandlerEvent mListener;

    public CustomizeSessionFragmentHandler(CustomizeSessionFragment frag, ExerciseContainer container, CustomizeSessionFragmentHandlerEvent listener) {
        super(frag);
        mContainer = container;
        mListener = listener;
    }
    
    public void refreshUI() {
        // The adapter exists only after onCreate with a non-null container, so calls before then
        // do nothing.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {

    }

    @Override
    public String getTitle() {
        // Returns null, not an empty string as the other handlers do, so callers must accept a
        // null title.
        return null;
    }

    @Override
    public void onCreate(CustomizeSessionFragment baseFragment) {
        // With a null container no adapter is built, yet the container is still passed to the
        // fragment.
        if (mContainer != null) {
            mListAdapter = new ChosenExercisesListAdapter(getActivity(), mContainer.getExercises());            
        }
        baseFragment.setContainer(mContainer);
    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
        // Relies on onCreate having run first; otherwise, or with a null container, the inner list
        // gets a null adapter.
        if (fragment instanceof ChosenExercisesListFragment) {
            ((ChosenExercisesListFragment) fragment).setAdapter(mListAdapter);
        }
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

    @Override
    public void onItemClick(IExercise exo) {
        // Both events go straight to the constructor's listener with no null check.
        mListener.onItemClick(exo);
    }

    @Override
    public void onSessionNameChanged(String newName) {
        mListener.onSessionNameChanged(newName);
    }

    public interface CustomizeSessionFragmentHandlerEvent {
        void onItemClick(IExercise e);

        void onSessionNameChanged(String newName);
    } 
}
