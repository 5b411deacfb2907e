/*
 * Builds the left navigation menu, hands it to the list fragment through an adapter, and turns
 * clicks into page switches on the hosting activity. The item list is filled in onCreate before
 * the adapter is attached. Each item's first number is the page index passed to switchToPage.
 * Signed-in users get two extra entries, and updateMenuSelection moves the highlight.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.fragment.LeftMenuListFragment;
import com.ixnenix.gym7.listAdapter.LeftMenuAdapter;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.gym7.model.SampleItem;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuFragmentHandler extends ABaseFragmentHandler<LeftMenuListFragment> implements LeftMenuListFragment.LeftMenuListFragment_EventListener {
    private static final String TAG = LeftMenuFragmentHandler.class.getCanonicalName();

    private static final int SECTION_1 = 0;

    /**
     * Owned by this handler and given to the adapter by reference; updateLeftPanelContent clears
     * and refills the same list.
     */
    private List<SampleItem> mLeftPanelItemList;
    private LeftMenuAdapter mLeftMenuAdapter;

    public LeftMenuFragmentHandler(LeftMenuListFragment fragment) {
        super(fragment);
        GYMLog.d(TAG, "ctr");
        mLeftPanelItemList = new ArrayList<SampleItem>();
        mLeftMenuAdapter = new LeftMenuAdapter(getApplicationContext(), mLeftPanelItemList);
    }

    @Override
    public void onCreate(LeftMenuListFragment fragment) {
        GYMLog.d(TAG, "onCreate");
        // The list is filled before setAdapter, so the fragment gets an adapter that already has
        // its items.
        update();
        fragment.setAdapter(mLeftMenuAdapter);

    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {

    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
        GYMLog.d(TAG, "onInitRootFragment fragment : " + fragment);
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
    public void onDetach() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromActivity) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    private void update() {
        GYMLog.d(TAG, "update");
        if (mLeftMenuAdapter != null) {
            updateLeftPanelContent();
            mLeftMenuAdapter.notifyDataSetChanged();
        } else {
            GYMLog.d(TAG, "update mLeftMenuAdapter is NULL");
        }
    }

    private void updateLeftPanelContent() {
        GYMLog.d(TAG, "updateLeftPanelContent");

        SampleItem.SampleSection sectionOne = new SampleItem.SampleSection(SECTION_1, "");
        // Every entry uses this one hidden section, so no section header is shown.
        sectionOne.isVisible = false;

        mLeftPanelItemList.clear();

        // The first argument is a fixed page index, not a list position. Example: a user who is
        // not signed in sees 5 rows, but Settings still carries 6 rather than 4.
        mLeftPanelItemList.add(new SampleItem(0, getFragment().getString(R.string.left_menu_sessions), sectionOne, false));
        mLeftPanelItemList.add(new SampleItem(1, getFragment().getString(R.string.left_menu_reminders), sectionOne, false));
        mLeftPanelItemList.add(new SampleItem(2, getFragment().getString(R.string.left_menu_musics), sectionOne, false));
        mLeftPanelItemList.add(new SampleItem(3, getFragment().getString(R.string.left_menu_gg_fit), sectionOne, false, R.drawable.fit_ic));

        // The sign-in state is read only when the list is built, which here happens only in
        // onCreate; a later login leaves the list unchanged.
        if (UserManager.getInstance().isUserAuthent()) {
            mLeftPanelItemList.add(new SampleItem(4, "Challenge", sectionOne, false));
            mLeftPanelItemList.add(new SampleItem(5, "Profile", sectionOne, false));
        }

        mLeftPanelItemList.add(new SampleItem(6, getFragment().getString(R.string.left_menu_settings), sectionOne, false));
    }


    /**
     * The item's position is its page index from updateLeftPanelContent, and the hosting activity
     * must be an ANavigationActivity for the cast to hold.
     */
    @Override
    public void onItemClick(SampleItem item) {
        GYMLog.d(TAG, "onItemClick : " + item.position);
        ((ANavigationActivity) getActivity()).switchToPage(item.position);
    }

    /**
     * The index goes straight to the adapter, and notifyDataSetChanged redraws the rows so the
     * highlight moves.
     */
    public void updateMenuSelection(int selectedMenuEntry) {
        GYMLog.d(TAG, "updateMenuSelection, selectedMenuEntry : " + selectedMenuEntry);
        if (mLeftMenuAdapter != null) {
            mLeftMenuAdapter.setSelectedIndex(selectedMenuEntry);
            mLeftMenuAdapter.notifyDataSetChanged();
        }

    }
}
