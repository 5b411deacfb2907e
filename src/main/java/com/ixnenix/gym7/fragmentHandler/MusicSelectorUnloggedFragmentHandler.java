/*
 * Handles the logged-out music selector screen, where every lifecycle and menu hook does nothing
 * and both login buttons send the same connection request through MusicHelperManager for the
 * current activity.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.fragment.MusicSelectorUnloggedFragment;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

public class MusicSelectorUnloggedFragmentHandler extends
		ABaseFragmentHandler<MusicSelectorUnloggedFragment> implements MusicSelectorUnloggedFragment.MusicSelectorUnloggedFragmentEvent {

	public MusicSelectorUnloggedFragmentHandler(MusicSelectorUnloggedFragment fragment) {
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
	public void onCreate(MusicSelectorUnloggedFragment fragment) {

	}

	@Override
	public void onInitInnerFragment(Fragment innerFragment) {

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
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			boolean isFragmentActivity) {

	}

	/**
	 * Returns false, so menu clicks are never consumed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Both buttons make the identical requestConnection call, so which button was pressed does not
	 * change what this handler asks for.
	 */
	@Override
	public void onDeezerLoginBtnClicked() {
		MusicHelperManager.getInstance().requestConnection(getActivity());
	}

	@Override
	public void onSpotifyLoginBtnClicked() {
		MusicHelperManager.getInstance().requestConnection(getActivity());
	}
}
