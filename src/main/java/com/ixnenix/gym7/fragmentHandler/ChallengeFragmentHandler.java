/*
 * Drives the weekly challenge screen: a two-page pager ranking followed users for last week and
 * this week, a reload action, a share action, and a popup to praise or mock a ranked user by push
 * notification. The pager fragment gets a SectionsPagerAdapter built from mPages, and each ranking
 * page gets one of two RankingListAdapter instances. Once both pages are wired, the follower list
 * is downloaded through CloudManager with this handler as listener. The result rebuilds both rank
 * lists and notifies the adapters, and every request outcome stops the reload icon's spin
 * animation.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.adapter.SectionsPagerAdapter;
import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.gym7.fragment.ChallengeFragment;
import com.ixnenix.gym7.fragment.CustomListFragment;
import com.ixnenix.gym7.fragment.FragmentUserLibraryViewPager;
import com.ixnenix.gym7.fragment.RankingUserList;
import com.ixnenix.gym7.listAdapter.RankingListAdapter;
import com.ixnenix.gym7.managers.CloudManager;
import com.ixnenix.gym7.model.Rank;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ChallengeFragmentHandler extends ABaseFragmentHandler<ChallengeFragment> implements FragmentUserLibraryViewPager.FragmentUserLibraryViewPager_EventListener, RequestTask.RequestListener<List<ParseUser>>, CustomListFragment.CustomListFragment_EventListener {

    private static final String TAG = ChallengeFragmentHandler.class.getCanonicalName();

    private Menu mMenu;
    private ImageView mMenuRefreshActionView;
    private SectionsPagerAdapter mPageAdapter;
    private List<SectionsPagerAdapter.ContentDescriptor> mPages;
    /**
     * Number of ranking pages still without an adapter; onInitInnerFragment counts it down and
     * starts the first download when it reaches zero.
     */
    private int mWaitingFragmentsCount = 2;

    private List<Rank> mRanksThisWeek = new ArrayList<Rank>();
    /**
     * Field initializers run after super(f) has stored the fragment, so getActivity() here already
     * goes through that fragment.
     */
    private BaseAdapter mRankThisWeekAdapter = new RankingListAdapter(getActivity(), mRanksThisWeek);

    private List<Rank> mRankslastWeek = new ArrayList<Rank>();
    private BaseAdapter mRankLastWeekAdapter = new RankingListAdapter(getActivity(), mRankslastWeek);
    /**
     * Rank last tapped in a ranking list, kept in a field because the popup's item listener runs
     * later and reads it then.
     */
    private Rank mClickedRank;

    public ChallengeFragmentHandler(ChallengeFragment f) {
        super(f);
        mPages = new ArrayList<SectionsPagerAdapter.ContentDescriptor>();
        // Page 0 is labelled last week and page 1 this week, matching the adapters
        // onInitInnerFragment assigns for innerid 0 and 1.
        mPages.add(new SectionsPagerAdapter.ContentDescriptor(0, getActivity().getString(R.string.challenge_last_week), RankingUserList.class));
        mPages.add(new SectionsPagerAdapter.ContentDescriptor(1, getActivity().getString(R.string.challenge_this_week), RankingUserList.class));
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {
        // Kept so startSyncAnimation can find the reload item later; the reload animation
        // therefore depends on this method having run first.
        mMenu = menu;
        // Ids 7778 and 7777 are the values onOptionsItemSelected and startSyncAnimation look up,
        // so they must match there.
        MenuItem item = menu.add(0, 7778, Menu.NONE, "Modify");
        item.setIcon(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_add));
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        MenuItem itemReload = menu.add(0, 7777, Menu.NONE, "Reload");
        itemReload.setIcon(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_rotate));
        MenuItemCompat.setShowAsAction(itemReload, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.left_menu_challenge);
    }

    // *********************************************************
    // Activity specific methods (start, stop, pause, etc)


    @Override
    public void onCreate(ChallengeFragment fragment) {
        GYMLog.d(TAG, "onCreate");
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
        boolean processed = true;

        // Reload starts the spinning icon before the request so the request callbacks can stop it;
        // the item labelled Modify opens the share chooser. Any other id returns false so the
        // caller can handle it.
        switch (item.getItemId()) {
            case 7777:
                startSyncAnimation();
                downloadFollowers();
                break;
            case 7778:
                shareAbe();
                break;
            default:
                processed = false;
        }

        return processed;
    }

    private void downloadFollowers() {
        GYMLog.d(TAG, "downloadFollowers");
        CloudManager.getInstance().getAllFollowers(this);
    }
    
    // ********************************************************
    // Methods implemented on the behalf of child components 
    
    @Override
    public void onInitInnerFragment(Fragment fragment) {
        GYMLog.d(TAG, "onInitInnerFragment fragment : " + fragment);
        // Each ranking page is given its adapter as it initializes; the page id comes from the
        // fragment's innerid argument, and pages without arguments or with other ids leave the
        // counter unchanged.
        if (fragment instanceof RankingUserList) {
            if (fragment.getArguments() != null) {
                int page = fragment.getArguments().getInt("innerid");
                GYMLog.d(TAG, "onInitInnerFragment page : " + page);
                switch (page) {
                    case 0:
                        ((RankingUserList) fragment).setListAdapter(mRankLastWeekAdapter);
                        mWaitingFragmentsCount--;
                        break;
                    case 1:
                        ((RankingUserList) fragment).setListAdapter(mRankThisWeekAdapter);
                        mWaitingFragmentsCount--;
                        break;
                    default:
                        break;
                }
                // Fires only when the counter hits exactly zero, that is once both pages, counted
                // down from 2, have their adapters.
                if (mWaitingFragmentsCount == 0) {
                    downloadFollowers();
                }
            }
        } else if (fragment instanceof FragmentUserLibraryViewPager) {
            // The pager adapter is rebuilt from the same mPages each time the pager fragment
            // initializes, using that fragment's child fragment manager so the pages are nested
            // inside it.
            mPageAdapter = new SectionsPagerAdapter(fragment.getChildFragmentManager(), mPages);
            ((FragmentUserLibraryViewPager) fragment).setAdapter(mPageAdapter);
        }
    }   
    
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestSuccess(List<ParseUser> res) {
        GYMLog.d(TAG, "onRequestSuccess");
        stopMenuRefreshAnimation();

        if (res != null) {
            GYMLog.d(TAG, "onRequestSuccess, res size : " + res.size());
        }

        // Both lists are cleared before refilling, so a null or empty result leaves them empty,
        // and in that case the current user is not added either.
        mRankslastWeek.clear();
        if (res != null && res.size() > 0) {
            for (ParseUser user : res) {
                // Each follower is ranked by lastWeekPoints here and by weekPoints in the loop
                // below; the current user is appended last to both lists, so two followers give
                // three ranks per list.
                mRankslastWeek.add(new Rank(user, user.getInt("lastWeekPoints")));
            }
            ParseUser currentUser = ParseUser.getCurrentUser();
            int nbPointsLastWeek = currentUser.getInt("lastWeekPoints");
            mRankslastWeek.add(new Rank(currentUser, nbPointsLastWeek));
            GYMLog.d(TAG, "onRequestSuccess, lastWeekPoints : " + nbPointsLastWeek);
        }
        // Notifying after the refill makes the attached list redraw from the new contents.
        mRankLastWeekAdapter.notifyDataSetChanged();

        mRanksThisWeek.clear();
        if (res != null && res.size() > 0) {
            for (ParseUser user : res) {
                mRanksThisWeek.add(new Rank(user, user.getInt("weekPoints")));
            }

            // Add current user to the list
            ParseUser currentUser = ParseUser.getCurrentUser();
            int nbPoints = currentUser.getInt("weekPoints");
            GYMLog.d(TAG, "onRequestSuccess, weekPoints : " + nbPoints);
            mRanksThisWeek.add(new Rank(currentUser, nbPoints));
        }
        mRankThisWeekAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailed(Exception e) {
        GYMLog.d(TAG, "onRequestFailed", e);
        // On failure the lists keep their previous contents; the notifications only refresh the
        // views.
        mRankLastWeekAdapter.notifyDataSetChanged();
        mRankThisWeekAdapter.notifyDataSetChanged();
        stopMenuRefreshAnimation();
    }

    @Override
    public void onRequestCancelled(Exception e) {
        GYMLog.d(TAG, "onRequestCancelled");
        mRankLastWeekAdapter.notifyDataSetChanged();
        mRankThisWeekAdapter.notifyDataSetChanged();
        stopMenuRefreshAnimation();
    }

    private void startSyncAnimation() {
        GYMLog.d(TAG, "startSyncAnimation");
        // Nothing happens without an activity; otherwise mMenu must already be set by
        // onDispatchPrepareOptionMenu.
        if (getActivity() != null) {
            MenuItem menuItem = mMenu.findItem(7777);
            // The rotating ImageView is created once and installed as the reload item's action
            // view, then reused on later reloads.
            if (mMenuRefreshActionView == null) {
                mMenuRefreshActionView = new ImageView(getActivity());
                mMenuRefreshActionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mMenuRefreshActionView.setImageResource(android.R.drawable.ic_menu_rotate);

                MenuItemCompat.setActionView(menuItem, mMenuRefreshActionView);
            }

            Animation mRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_refresh_icon_rotation_anim);
            // Repeats forever; only stopMenuRefreshAnimation, called from each request callback,
            // clears it.
            mRotation.setRepeatCount(Animation.INFINITE);
            mMenuRefreshActionView.startAnimation(mRotation);
        }
    }

    private void stopMenuRefreshAnimation() {
        if (mMenuRefreshActionView != null) {
            GYMLog.d(TAG, "stopMenuRefreshAnimation");
            mMenuRefreshActionView.clearAnimation();
        }
    }
    
    @Override
    public void onListItemClick(View item, Object dataAtPosition, int position) {
        GYMLog.d(TAG, "onListItemClick");
        // PopupMenu exists from API level 11, hence the version check; on older devices a tap does
        // nothing.
        if (Build.VERSION.SDK_INT >= 11) {
            if (dataAtPosition instanceof Rank) {
                mClickedRank = (Rank) dataAtPosition;
                showRankItemMenuPopup(item);
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        GYMLog.d(TAG, "onRefreshRequested");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showRankItemMenuPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean res = false;
                // Praise and mock both build a message from the tapped user's name and send it
                // through sendPush; other item ids return false.
                if (mClickedRank != null) {
                    switch (item.getItemId()) {
                        case R.id.rank_menu_praise:
                            praiseUser(mClickedRank.getUser());
                            res = true;
                            break;
                        case R.id.rank_menu_mock:
                            mockUser(mClickedRank.getUser());
                            res = true;
                            break;
                        default:
                            break;
                    }
                }

                return res;
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.rank_menu, popup.getMenu());
        popup.show();
    }

    private void shareAbe() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The share text is formatted with the current user's object id.
        share.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.challenge_share_content, ParseUser.getCurrentUser().getObjectId()));
        share.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.challenge_subject));
        Intent chooser = Intent.createChooser(share, getActivity().getString(R.string.challenge_title));
        // The chooser is started from the application context, which is not an Activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(chooser);
    }

    private void praiseUser(ParseUser forUser) {
        String msg = getActivity().getString(R.string.challenge_praise, forUser.getUsername());
        sendPush(forUser, msg);
    }

    private void mockUser(ParseUser forUser) {
        String msg = getActivity().getString(R.string.challenge_mock, forUser.getUsername());
        sendPush(forUser, msg);
    }

    private void sendPush(ParseUser forUser, String msg) {
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
        // Targets every installation whose user field points at the given user, so each device
        // registered to that user receives the message.
        pushQuery.whereEqualTo("user", forUser);
        ParsePush push = new ParsePush();
        push.setQuery(pushQuery); // Set our Installation query
        push.setMessage(msg);
        // Sent asynchronously; the toast below is shown at once and does not reflect whether
        // delivery succeeded.
        push.sendInBackground();
        Toast.makeText(getActivity(), R.string.challenge_push_sent, Toast.LENGTH_LONG).show();
    }
}
