/*
 * Switches the music screen between its logged and unlogged inner fragments as MusicHelperManager
 * reports login changes. In onCreate it registers as a listener and, when a non-default helper is
 * set, asks for a connection; otherwise it shows the unlogged fragment. A successful login shows
 * the logged fragment. A failure or logout goes back to the unlogged one and resets the manager to
 * its default helper. Each inner fragment that attaches gets a matching child handler, and the
 * menu callbacks are delegated to it.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.fragment.MusicSelectorFragment;
import com.ixnenix.gym7.fragment.MusicSelectorLoggedFragment;
import com.ixnenix.gym7.fragment.MusicSelectorUnloggedFragment;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;
import com.ixnenix.playerservice.module.utils.DefaultDeezerLoginHelper;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

public class MusicSelectorHandler extends ABaseFragmentHandler<MusicSelectorFragment> implements
        MusicSelectorLoggedFragmentHandler.MusicSelectorLoggedFragmentHandlerEvent,
        MusicHelperManager.MusicHelperManagerEvent, MusicSelectorUnloggedFragment.MusicSelectorUnloggedFragmentEvent {
    private static final String TAG = MusicSelectorHandler.class.getCanonicalName();

    /**
     * Null until an inner fragment attaches, and while null the menu callbacks do nothing; each
     * attach replaces it.
     */
    private ABaseFragmentHandler mHandler;

    public MusicSelectorHandler(MusicSelectorFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreate(MusicSelectorFragment fragment) {
        GYMLog.d(TAG, "onCreate");
        // Paired with removeListener in onDestroy; without it the login callbacks below would
        // never reach this handler.
        MusicHelperManager.getInstance().addListener(this);
        AMusicLoginHelper helper = MusicHelperManager.getInstance().getMusicHelper();
        GYMLog.d(TAG, "onCreate, helper : " + helper);
        // if deezer or spotify, auto connect
        if (helper != null && !(helper instanceof DefaultDeezerLoginHelper)) {
            GYMLog.d(TAG, "onCreate deezer or spotify account");
            MusicHelperManager.getInstance().requestConnection(getActivity());
        } else {
            GYMLog.d(TAG, "change to unlogged frag");
            getFragment().changeToUnloggedFragment();
        }
    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
        GYMLog.d(TAG, "onInitRootFragment fragment : " + fragment);
        // The logged child handler gets this handler as its event listener so it can call logOut.
        // After either attach the activity refreshes its menu so the new child can prepare it.
        if (fragment instanceof MusicSelectorLoggedFragment) {
            mHandler = new MusicSelectorLoggedFragmentHandler((MusicSelectorLoggedFragment) fragment, this);
        } else if (fragment instanceof MusicSelectorUnloggedFragment) {
            mHandler = new MusicSelectorUnloggedFragmentHandler((MusicSelectorUnloggedFragment) fragment);
        }

        ((ANavigationActivity) getActivity()).requestMenuRefresh();
    }

    @Override
    public void onStart() {
        GYMLog.d(TAG, "onStart");
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        GYMLog.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        GYMLog.d(TAG, "onDestroy");
        MusicHelperManager.getInstance().removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromActivity) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GYMLog.d(TAG, "onOptionsItemSelected");
        // Returns false when no child handler exists yet, so the activity handles the item
        // instead.
        boolean res = false;
        if (mHandler != null) {
            res = mHandler.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {
        GYMLog.d(TAG, "onDispatchPrepareOptionMenu");
        if (mHandler != null) {
            mHandler.onDispatchPrepareOptionMenu(menu);
        }
    }

    @Override
    public String getTitle() {
        return getActivity() != null ? getActivity().getString(R.string.left_menu_musics) : "";
    }

    @Override
    public void onMusicHelperChanged(AMusicLoginHelper helper) {

    }

    @Override
    public void onUserLogged(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onUserLogged");
        getFragment().changeToLoggedFragment();
    }

    @Override
    public void onConnectionFailedOrCancelled(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onConnectionFailedOrCancelled");
        // The toast is skipped when detached, but the fragment switch and the helper reset still
        // happen.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        getFragment().changeToUnloggedFragment();

        // The reset happens after the view has already switched to the unlogged fragment.
        setDefaultMusicHelper();
    }

    @Override
    public void logOut() {
        GYMLog.d(TAG, "logOut");

        getFragment().changeToUnloggedFragment();

        setDefaultMusicHelper();
    }

    @Override
    public void onDeezerLoginBtnClicked() {
        GYMLog.d(TAG, "onDeezerLoginBtnClicked");
        // Both login buttons make this same call, and no service is passed, so the manager's
        // current helper decides what is connected.
        MusicHelperManager.getInstance().requestConnection(getActivity());
    }

    @Override
    public void onSpotifyLoginBtnClicked() {
        GYMLog.d(TAG, "onSpotifyLoginBtnClicked");
        MusicHelperManager.getInstance().requestConnection(getActivity());
    }

    private void setDefaultMusicHelper() {
        GYMLog.d(TAG, "setDefaultMusicHelper");
        MusicHelperManager.getInstance().setDefaultMusicHelper();
    }
}
