/*
 * Connects the exercise configuration fragment to an outside listener: the caller supplies the
 * exercise with setExercice, onCreate pushes it into the fragment, and the fragment's cancel and
 * validate clicks are passed straight through to the listener given to the constructor.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.fragment.ConfigureExerciseFragment;
import com.ixnenix.playerservice.module.model.IExercise;

public class ConfigureExerciseFragmentHandler extends ABaseFragmentHandler<ConfigureExerciseFragment> implements ConfigureExerciseFragment.ConfigureExerciceFragmentEvent {

    private IExercise mExercise;
    private ConfigureExerciseFragmentHandlerEvent mListener;

    public ConfigureExerciseFragmentHandler(ConfigureExerciseFragment fragment, ConfigureExerciseFragmentHandlerEvent listener) {
        super(fragment);
        mListener = listener;
    }

    public void setExercice(IExercise e) {
        // Must be called before onCreate; otherwise the fragment receives whatever mExercise holds
        // then, null if never set.
        mExercise = e;
    }
    
    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {
        
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onCreate(ConfigureExerciseFragment baseFragment) {
        baseFragment.setExercice(mExercise);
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

    @Override
    public void onCancelClicked() {
        // Forwarded without a null check, so the constructor's listener must not be null.
        mListener.onCancelClicked();
    }

    @Override
    public void onValidateClicked() {
        mListener.onValidateClicked();
    }

    /**
     * Callbacks the owner of this handler implements to learn which button closed the
     * configuration screen.
     */
    public interface ConfigureExerciseFragmentHandlerEvent {
        void onCancelClicked();

        void onValidateClicked();
    }
}
