/*
 * Opens the Google Fit activity when the Fit init fragment reports that user resolution is needed.
 * It picks the TV activity in television UI mode and passes mode_persist_skip. It does this only
 * when the user has not opted out through PREF_DONT_WANT_GG_FIT and no launch is already pending.
 * Every other callback does nothing and the title is null.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.activity.GoogleFitActivity;
import com.ixnenix.gym7.activity.tv.TVGoogleFitActivity;
import com.ixnenix.gym7.fragment.FitIniFragmentHelper;
import com.ixnenix.gym7.fragment.FitInitFragment;
import com.ixnenix.gym7.utils.PersitenceManager;
import com.google.android.gms.common.api.GoogleApiClient;

public class GymFitHelperFragmentHandler extends ABaseFragmentHandler<FitInitFragment> implements FitIniFragmentHelper.FitInitFragmentEvent {
    /**
     * The request code used for the launch; this handler's own onActivityResult does nothing with
     * it.
     */
    public static final int GG_FIT_ACTIVITY_REQ_CODE = 1230;
    public static final String PREF_DONT_WANT_GG_FIT = "PREF_DONT_WANT_GG_FIT";


    /**
     * Set to true on launch and never reset here, so one handler instance starts the activity at
     * most once.
     */
    private boolean mPendingResolution = false;

    public GymFitHelperFragmentHandler(FitInitFragment fragment) {
        super(fragment);

    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onCreate(final FitInitFragment fragment) {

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
    public void onNeedUserResolution() {
        // The preference is written by FitSessionFragmentHandler when the user skips in persist
        // mode; it defaults to false when absent.
        if (!PersitenceManager.getBooleanFromPreference(getApplicationContext(), PREF_DONT_WANT_GG_FIT, false) && !mPendingResolution) {
            mPendingResolution = true;
            Intent intent;
            UiModeManager uiModeManager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
            // Television devices get the TV variant; every other UI mode type gets the standard
            // activity.
            if (uiModeManager.getCurrentModeType() ==  Configuration.UI_MODE_TYPE_TELEVISION) {
                intent = new Intent(getActivity(), TVGoogleFitActivity.class);
            } else {
                intent = new Intent(getActivity(), GoogleFitActivity.class);
            }
            // Mode 0 makes the launched screen finish once connected and store the opt-out if the
            // user skips.
            intent.putExtra(FitSessionFragmentHandlerHelper.MODE, FitSessionFragmentHandlerHelper.mode_persist_skip);
            getActivity().startActivityForResult(intent, GG_FIT_ACTIVITY_REQ_CODE);
        }
    }

    @Override
    public void onConnectedToFitnessAPI(GoogleApiClient client) {

    }

    @Override
    public void onGoogleFitDisable() {

    }
}
