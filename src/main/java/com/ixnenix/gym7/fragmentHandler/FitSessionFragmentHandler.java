/*
 * Drives the Google Fit screen: it wires each attached inner fragment, then acts on the fitness
 * connection according to a mode read from the launching intent. With mode_not_persist_skip it
 * switches to the session list and has the helper refill the shared session list in the
 * background, then redraws the adapter on the UI thread. Any other mode just finishes the activity
 * once connected. The skip button either returns a navigation activity to page 0 or finishes a
 * GoogleFitActivity. In mode_persist_skip it also stores the opt-out preference that
 * GymFitHelperFragmentHandler checks.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.activity.GoogleFitActivity;
import com.ixnenix.gym7.fragment.FitDescriptionFragmentHelper;
import com.ixnenix.gym7.fragment.FitIniFragmentHelper;
import com.ixnenix.gym7.fragment.FitInitFragment;
import com.ixnenix.gym7.fragment.FitSessionFragment;
import com.ixnenix.gym7.fragment.FitSessionsListFragment;
import com.ixnenix.gym7.listAdapter.FitSessionsListAdapter;
import com.ixnenix.gym7.model.FitSession;
import com.ixnenix.gym7.utils.PersitenceManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FitSessionFragmentHandler extends ABaseFragmentHandler<FitSessionFragment> implements FitIniFragmentHelper.FitInitFragmentEvent,
        FitDescriptionFragmentHelper.FitDescriptionFragmentEvent {
    private static final String TAG = FitSessionFragmentHandler.class.getCanonicalName();

    private FitInitFragment mFitInitFragment;

    /**
     * Used as is when the intent carries no MODE extra; the constructor reassigns it from the
     * intent.
     */
    private int mMode = FitSessionFragmentHandlerHelper.mode_not_persist_skip;

    private FitSessionFragmentHandlerHelper mHelper;

    /**
     * The adapter is built on this exact instance and the helper clears and refills it in place,
     * so it must never be replaced by another list.
     */
    private List<FitSession> mSessions;
    private FitSessionsListAdapter mAdapter;

    public FitSessionFragmentHandler(FitSessionFragment fragment) {
        super(fragment);
        GYMLog.d(TAG, "ctr");
        mHelper = new FitSessionFragmentHandlerHelper();
        mSessions = new ArrayList<>();
        mAdapter = new FitSessionsListAdapter(getApplicationContext(), mSessions);
        // GymFitHelperFragmentHandler launches with mode_persist_skip (0), so that launch finishes
        // on connect; a launch without the extra falls back to 1 and lists sessions.
        mMode = getActivity().getIntent().getIntExtra(FitSessionFragmentHandlerHelper.MODE, FitSessionFragmentHandlerHelper.mode_not_persist_skip);
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {

    }

    @Override
    public String getTitle() {
        return getActivity() != null ? getActivity().getString(R.string.left_menu_gg_fit) : "";
    }

    @Override
    public void onCreate(final FitSessionFragment fragment) {
        GYMLog.d(TAG, "onCreate");
    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
        GYMLog.d(TAG, "onInitInnerFragment, fragment : " + fragment);
        if (fragment instanceof FitSessionsListFragment) {
            FitSessionsListFragment fragInner = (FitSessionsListFragment) fragment;
            // The adapter is shared, so a list fragment attached after the read has finished still
            // shows the sessions already loaded.
            fragInner.setListAdapter(mAdapter);
        } else if (fragment instanceof FitInitFragment) {
            // Kept so activity results and the connect button can reach it; it stays null until
            // this inner fragment is attached.
            mFitInitFragment = (FitInitFragment) fragment;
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
        GYMLog.i(TAG,"onActivityResult requestCode :" + requestCode + ", resultCode :" + resultCode + ", data : " + data);
        // Results are forwarded only when they come from the activity and the init fragment is
        // known; otherwise they are dropped.
        if (fromActivity && mFitInitFragment != null) {
            mFitInitFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onConnectedToFitnessAPI(GoogleApiClient client) {
        GYMLog.i(TAG,"onConnectedToFitnessAPI");

        // Example: mode 1 shows the list and loads one week of sessions; mode 0 only needed the
        // connection, so the activity closes.
        if (mMode == FitSessionFragmentHandlerHelper.mode_not_persist_skip) {
            getFragment().changeToFitSessionsListFragment();

            // The callback runs on the main thread once the list is filled; the activity may
            // already be gone.
            mHelper.readSessions(mSessions, new FitSessionFragmentHandlerHelper.FitSessionFragmentHandlerHelperEvent() {
                @Override
                public void onDataObtained() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }, client);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onGoogleFitConnectBtnClicked() {
        // Needs mFitInitFragment to have been attached first through onInitInnerFragment.
        mFitInitFragment.authorizeGoogleFit();
    }

    @Override
    public void onNeedUserResolution() {
        // The description fragment is shown so the user can act before any sessions are read.
        getFragment().changeToFitDescriptionFragment();
    }

    @Override
    public void onGoogleFitDisable() {

    }

    @Override
    public void onGoogleFitSkipBtnClicked() {
        // mode standard
        if (getActivity() != null && getActivity() instanceof ANavigationActivity) {
            ((ANavigationActivity)getActivity()).switchToPage(0);
        }
        // mode on launch activity
        else if (getActivity() instanceof GoogleFitActivity){
            // Once this preference is true, GymFitHelperFragmentHandler no longer opens the Google
            // Fit activity on its own.
            if (mMode == FitSessionFragmentHandlerHelper.mode_persist_skip) {
                PersitenceManager.saveBooleanToPreference(getApplicationContext(), GymFitHelperFragmentHandler.PREF_DONT_WANT_GG_FIT, true);
            }
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
}
