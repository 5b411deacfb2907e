/*
 * Drives the TV Google Fit sessions screen. The init child fragment connects to the fitness API
 * and calls back here. In mode_not_persist_skip, which is read from the launching intent, sessions
 * are then read into mSessions and copied into the leanback adapter shown by the browse child
 * fragment. onInitInnerFragment must see the child fragments before their events arrive: the
 * browse fragment receives mAdapter only there, and the button and result paths use
 * mFitInitFragment. The skip button either returns to the first page of a navigation activity or
 * closes the fit activity, storing the refusal in one mode.
 */
package com.ixnenix.gym7.fragmentHandler.tv;

import android.app.Fragment;
import android.content.Intent;
import androidx.leanback.widget.ArrayObjectAdapter;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.activity.tv.TVGoogleFitActivity;
import com.ixnenix.gym7.fragment.FitDescriptionFragmentHelper;
import com.ixnenix.gym7.fragment.FitIniFragmentHelper;
import com.ixnenix.gym7.fragment.tv.TVFitInitFragment;
import com.ixnenix.gym7.fragment.tv.TVFitSessionBrowseFragment;
import com.ixnenix.gym7.fragment.tv.TVFitSessionFragment;
import com.ixnenix.gym7.fragmentHandler.FitSessionFragmentHandlerHelper;
import com.ixnenix.gym7.model.FitSession;
import com.ixnenix.gym7.presenters.FitSessionPresenter;
import com.ixnenix.gym7.utils.PersitenceManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class TVFitSessionFragmentHandler extends TVABaseFragmentHandler<TVFitSessionFragment> implements FitIniFragmentHelper.FitInitFragmentEvent, FitDescriptionFragmentHelper.FitDescriptionFragmentEvent {
    private static final String TAG = TVFitSessionFragmentHandler.class.getCanonicalName();

    private FitSessionFragmentHandlerHelper mHelper;

    /**
     * The constructor overwrites this from the intent's "mode" extra and falls back to the same
     * default when the extra is absent.
     */
    private int mMode = FitSessionFragmentHandlerHelper.mode_not_persist_skip;

    /**
     * The same list object is filled by mHelper.readSessions and read by the UI runnable that
     * copies it into mAdapter.
     */
    private List<FitSession> mSessions;

    private ArrayObjectAdapter mAdapter;

    // --- TV
    private TVFitInitFragment mFitInitFragment;


    public TVFitSessionFragmentHandler(TVFitSessionFragment fragment) {
        super(fragment);
        GYMLog.i(TAG, "ctr");

        mHelper = new FitSessionFragmentHandlerHelper();
        mSessions = new ArrayList<>();
        FitSessionPresenter fitSessionPresenter = new FitSessionPresenter();
        // Rows are drawn by FitSessionPresenter, and the adapter exists before any child fragment
        // asks for it.
        mAdapter = new ArrayObjectAdapter(fitSessionPresenter);

        // Reads the activity through the fragment passed to super, so that fragment must already
        // be attached to an activity when this handler is built.
        mMode = getActivity().getIntent().getIntExtra("mode", FitSessionFragmentHandlerHelper.mode_not_persist_skip);
    }

    // --------------------
    // --- Overrides
    // --------------------

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {
    }
    @Override
    public String getTitle() {
        // Falls back to an empty title when no activity is attached.
        return getActivity() != null ? getActivity().getString(R.string.left_menu_gg_fit) : "";
    }
    @Override
    public void onCreate(TVFitSessionFragment fragment) {
        GYMLog.i(TAG, "onCreate");
    }
    @Override
    public void onInitInnerFragment(Fragment fragment) {
        GYMLog.d(TAG, "onInitInnerFragment, fragment : " + fragment);
        // Gives the browse fragment the shared adapter, so later adapter changes show in it. The
        // init fragment is kept for button clicks and activity results, and other fragment types
        // are ignored.
        if (fragment instanceof TVFitSessionBrowseFragment) {
            ((TVFitSessionBrowseFragment)fragment).setContainer(mAdapter);
        } else if (fragment instanceof TVFitInitFragment) {
            mFitInitFragment = (TVFitInitFragment) fragment;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data, final boolean fromActivity) {
        GYMLog.i(TAG, "onActivityResult requestCode :" + requestCode + ", resultCode :" + resultCode + ", data : " + data);
        // Only results routed from the activity reach the init fragment, which starts
        // authorization in authorizeGoogleFit.
        if (fromActivity && mFitInitFragment != null) {
            mFitInitFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unhandled here.
        return false;
    }

    // --------------------
    // --- Implementation
    // --------------------

    @Override
    public void onConnectedToFitnessAPI(GoogleApiClient client) {
        GYMLog.i(TAG, "onConnectedToFitnessAPI");
        // read sessions
        if (mMode == FitSessionFragmentHandlerHelper.mode_not_persist_skip) {
            // The list screen is shown first, and its rows appear once the read calls back.
            getFragment().changeToFitSessionsListFragment();
            mHelper.readSessions(mSessions, new FitSessionFragmentHandlerHelper.FitSessionFragmentHandlerHelperEvent() {
                @Override
                public void onDataObtained() {
                    GYMLog.i(TAG, "sessions, onDataObtained");
                    // The callback can arrive after the screen is gone, so the activity is checked
                    // first. Adapter changes are made on the UI thread.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the adapter's rows with the read sessions, then reports
                            // the range that changed.
                            mAdapter.clear();
                            // Inserting at index 0 into the just-cleared adapter keeps the read
                            // order. For example, three sessions become rows 0 to 2, and the range
                            // (0, 3) is reported.
                            mAdapter.addAll(0, mSessions);
                            mAdapter.notifyArrayItemRangeChanged(0, mSessions.size());
                        }
                    });
                }
            }, client);
        } else {
            // Any other mode closes the activity once connected, without reading sessions.
            getActivity().finish();
        }
    }

    @Override
    public void onGoogleFitConnectBtnClicked() {
        // Relies on onInitInnerFragment having already stored the init fragment.
        mFitInitFragment.authorizeGoogleFit();
    }

    @Override
    public void onNeedUserResolution() {
        // Runs when the connection needs user action; the fragment switches to its description
        // view.
        getFragment().changeToFitDescriptionFragment();
    }

    @Override
    public void onGoogleFitDisable() {
    }

    @Override
    public void onGoogleFitSkipBtnClicked() {
        // Inside a navigation activity, skipping moves to page 0 instead of closing.
        if (getActivity() != null && getActivity() instanceof ANavigationActivity) {
            ((ANavigationActivity)getActivity()).switchToPage(0);
        } else if (getActivity() instanceof TVGoogleFitActivity) {
            // Only mode_persist_skip saves PREF_DONT_WANT_GG_FIT as true before closing. Other
            // modes close without saving.
            if (mMode == FitSessionFragmentHandlerHelper.mode_persist_skip) PersitenceManager.saveBooleanToPreference(getApplicationContext(), "PREF_DONT_WANT_GG_FIT", true);
            getActivity().finish();
        } else {
            // Any other host activity is simply closed.
            getActivity().finish();
        }
    }
}
