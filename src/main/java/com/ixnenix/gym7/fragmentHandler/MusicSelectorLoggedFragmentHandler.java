/*
 * Drives the logged-in music selector screen: it adds a Logout action to the options menu and
 * forwards a click on it to the listener given at construction. When the hosting fragment reports
 * its inner FragmentUserLibraryViewPager, it creates a UserLibraryFragmentHandler for it, installs
 * a SectionsPagerAdapter over the fixed Playlists and Albums page list, and hands the current
 * music helper to that library handler. When the library handler reports a chosen playable, this
 * handler switches the navigation activity back to its first page. The page list is built in the
 * constructor, so it already exists when onInitInnerFragment runs.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.adapter.SectionsPagerAdapter;
import com.ixnenix.gym7.fragment.AlbumListFragment;
import com.ixnenix.gym7.fragment.FragmentUserLibraryViewPager;
import com.ixnenix.gym7.fragment.MusicSelectorLoggedFragment;
import com.ixnenix.gym7.fragment.PlaylistListFragment;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectorLoggedFragmentHandler extends
		ABaseFragmentHandler<MusicSelectorLoggedFragment> implements
        FragmentUserLibraryViewPager.FragmentUserLibraryViewPager_EventListener,
		UserLibraryFragmentHandler.UserLibraryFragmentHandlerEvent {

	private static final String TAG = MusicSelectorLoggedFragmentHandler.class.getCanonicalName();

	/**
	 * Item id used both when adding the Logout item and when matching it in onOptionsItemSelected,
	 * so it must not clash with other item ids in the same menu.
	 */
	public static final int LOGOUT_MENU_ID = 9999;

    private SectionsPagerAdapter mPageAdapter;

    /**
     * Created only in onInitInnerFragment, so it stays null until the inner pager fragment has
     * been reported.
     */
    private UserLibraryFragmentHandler mHandler;

    private MusicSelectorLoggedFragmentHandlerEvent mListener;

    /**
     * Page descriptors reused by any adapter built in onInitInnerFragment; Playlists is added
     * first and Albums second.
     */
    private List<SectionsPagerAdapter.ContentDescriptor> mPages;

    public interface MusicSelectorLoggedFragmentHandlerEvent {
		public void logOut();
	}

	public MusicSelectorLoggedFragmentHandler(MusicSelectorLoggedFragment fragment, MusicSelectorLoggedFragmentHandlerEvent listener) {
		super(fragment);
		mListener = listener;
        mPages = new ArrayList<SectionsPagerAdapter.ContentDescriptor>();
        mPages.add(new SectionsPagerAdapter.ContentDescriptor(0, "Playlists", PlaylistListFragment.class));
        mPages.add(new SectionsPagerAdapter.ContentDescriptor(1, "Albums", AlbumListFragment.class));

	}

	@Override
	public void onDispatchPrepareOptionMenu(Menu menu) {
		// Shown as an action at all times, so the item sits in the bar rather than in the overflow
		// menu.
		MenuItem item = menu.add(Menu.NONE, LOGOUT_MENU_ID, Menu.NONE, "Logout");
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public String getTitle() {
		return null;
	}

    @Override
	public void onCreate(MusicSelectorLoggedFragment fragment) {
		GYMLog.d(TAG, "onCreate");
	}

    @Override
    public void onInitInnerFragment(Fragment innerFragment) {
        // Other inner fragments are ignored; only the library pager gets a handler and an adapter.
        if(innerFragment instanceof FragmentUserLibraryViewPager) {
            GYMLog.d(TAG, "onInitInnerFragment");
            mHandler = new UserLibraryFragmentHandler((FragmentUserLibraryViewPager) innerFragment, this);


            // The adapter uses the pager's child fragment manager, so the page fragments belong to
            // the pager rather than to the outer fragment.
            mPageAdapter = new SectionsPagerAdapter(innerFragment.getChildFragmentManager(), mPages);
            ((FragmentUserLibraryViewPager) innerFragment).setAdapter(mPageAdapter);

            // The helper is passed after the adapter is set; the library handler only stores it
            // and fetches content on its next onResume.
            mHandler.onUserLogged(MusicHelperManager.getInstance().getMusicHelper());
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
		GYMLog.d(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			boolean isFragmentActivity) {

	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the Logout item, which tells the menu system the click was
		// consumed; every other id yields false.
		boolean toReturn = false;
		switch (item.getItemId()) {
		case LOGOUT_MENU_ID:
			mListener.logOut();
			toReturn = true;
			break;
		default:
			break;
		}
		return toReturn;
	}

    /**
     * Called by the library handler after it has stored the chosen container on the music helper;
     * the cast requires the host activity to be an ANavigationActivity.
     */
    @Override
    public void onPlayableSelected(PlayableContainer playableContainer) {

        ((ANavigationActivity)getActivity()).switchToPage(0);

    }

    @Override
    public void onPageSelected(int position) {

    }
}
