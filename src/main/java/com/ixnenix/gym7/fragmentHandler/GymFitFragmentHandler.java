package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.fragment.FitIniFragmentHelper;
import com.ixnenix.gym7.fragment.FitInitFragment;
import com.ixnenix.gym7.fragment.GymFitFragment;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Handler of GymFitFragment. Its only job is to give the inner FitInitFragment its own handler,
 * GymFitHelperFragmentHandler, which opens the Google Fit screen when the user must allow it.
 * It implements FitInitFragmentEvent because FitInitFragment first attaches to its parent's
 * handler; the inner handler takes over right after, in onInitInnerFragment.
 */
public class GymFitFragmentHandler extends ABaseFragmentHandler<GymFitFragment>
        implements FitIniFragmentHelper.FitInitFragmentEvent {

    public GymFitFragmentHandler(GymFitFragment fragment) {
        super(fragment);
    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
        if (fragment instanceof FitInitFragment) {
            new GymFitHelperFragmentHandler((FitInitFragment) fragment);
        }
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreate(GymFitFragment baseFragment) {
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
    public void onConnectedToFitnessAPI(GoogleApiClient client) {
    }

    @Override
    public void onNeedUserResolution() {
    }

    @Override
    public void onGoogleFitDisable() {
    }
}
