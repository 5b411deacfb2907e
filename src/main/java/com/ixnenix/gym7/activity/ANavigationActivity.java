package com.ixnenix.gym7.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.ChallengeFragment;
import com.ixnenix.gym7.fragment.FitSessionFragment;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.gym7.fragment.LeftMenuListFragment;
import com.ixnenix.gym7.fragment.MusicSelectorFragment;
import com.ixnenix.gym7.fragment.ReminderFragment;
import com.ixnenix.gym7.fragment.UserProfileFragment;
import com.ixnenix.gym7.fragment.WorkoutGridFragment;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.ChallengeFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.FitSessionFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.LeftMenuFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.MusicSelectorHandler;
import com.ixnenix.gym7.fragmentHandler.ReminderFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.UserProfileFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.WorkoutGridFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.ArrayList;

/**
 * Phone home shell: a toolbar, a drawer holding the left menu, and one page at a time in the main
 * container. Pages are numbered as LeftMenuFragmentHandler numbers its entries; page 6 (Settings)
 * opens NewPreferencesActivity instead of switching. The page and menu handlers are kept across
 * configuration changes.
 */
public class ANavigationActivity extends AppCompatActivity implements IBaseFragment.IBaseFragmentEvent {

    private static final String TAG = ANavigationActivity.class.getCanonicalName();

    /**
     * Intent extra (int) naming the page to open on; 0 when absent. Also the saved-state key.
     */
    public static final String EXTRA_PAGE = "page";

    private static final int SETTINGS_PAGE = 6;
    private static final String PAGE_FRAGMENT_TAG = "PageFragment";
    private static final String LEFT_MENU_FRAGMENT_TAG = "LeftMenuListFragment";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LeftMenuFragmentHandler mLeftMenuHandler;
    private ABaseFragmentHandler mPageHandler;
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_nav);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // After recreation the fragment manager restores both fragments; only the page number is
        // read back here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.left_menu_container, new LeftMenuListFragment(), LEFT_MENU_FRAGMENT_TAG).commit();
            switchToPage(getIntent().getIntExtra(EXTRA_PAGE, 0));
        } else {
            mCurrentPage = savedInstanceState.getInt(EXTRA_PAGE, 0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_PAGE, mCurrentPage);
    }

    public void switchToPage(int page) {
        GYMLog.d(TAG, "switchToPage : " + page);
        mDrawerLayout.closeDrawers();

        if (page == SETTINGS_PAGE) {
            startActivity(new Intent(this, NewPreferencesActivity.class));
            return;
        }

        mCurrentPage = page;
        if (mLeftMenuHandler != null) {
            mLeftMenuHandler.updateMenuSelection(page);
        }
        // The page's handler is made in onInitRootFragment once the fragment reports itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, newPageFragment(page), PAGE_FRAGMENT_TAG).commit();
    }

    private Fragment newPageFragment(int page) {
        switch (page) {
            case 1:
                return new ReminderFragment();
            case 2:
                return new MusicSelectorFragment();
            case 3:
                return new FitSessionFragment();
            case 4:
                return new ChallengeFragment();
            case 5:
                return new UserProfileFragment();
            default:
                return new WorkoutGridFragment();
        }
    }

    @Override
    public void onInitRootFragment(IBaseFragment fragment) {
        GYMLog.d(TAG, "onInitRootFragment frag : " + fragment);

        // Reads back the list from onRetainCustomNonConfigurationInstance: index 0 holds the page
        // handler, index 1 the left menu handler.
        ArrayList retained = (ArrayList) getLastCustomNonConfigurationInstance();
        Object retainedPageHandler = retained != null ? retained.get(0) : null;

        if (fragment instanceof LeftMenuListFragment) {
            if (retained != null && retained.get(1) instanceof LeftMenuFragmentHandler) {
                mLeftMenuHandler = (LeftMenuFragmentHandler) retained.get(1);
                // A reused handler must be attached to the new fragment instance.
                fragment.setFragmentHandler(mLeftMenuHandler);
            } else {
                mLeftMenuHandler = new LeftMenuFragmentHandler((LeftMenuListFragment) fragment);
            }
            mLeftMenuHandler.updateMenuSelection(mCurrentPage);
            return;
        }

        // A reused handler is taken only when it belongs to the same kind of page; a new handler
        // is given the fragment in its constructor.
        ABaseFragmentHandler handler = null;
        if (fragment instanceof WorkoutGridFragment) {
            handler = retainedPageHandler instanceof WorkoutGridFragmentHandler ? (ABaseFragmentHandler) retainedPageHandler : new WorkoutGridFragmentHandler((WorkoutGridFragment) fragment);
        } else if (fragment instanceof ReminderFragment) {
            handler = retainedPageHandler instanceof ReminderFragmentHandler ? (ABaseFragmentHandler) retainedPageHandler : new ReminderFragmentHandler((ReminderFragment) fragment);
        } else if (fragment instanceof MusicSelectorFragment) {
            handler = retainedPageHandler instanceof MusicSelectorHandler ? (ABaseFragmentHandler) retainedPageHandler : new MusicSelectorHandler((MusicSelectorFragment) fragment);
        } else if (fragment instanceof FitSessionFragment) {
            handler = retainedPageHandler instanceof FitSessionFragmentHandler ? (ABaseFragmentHandler) retainedPageHandler : new FitSessionFragmentHandler((FitSessionFragment) fragment);
        } else if (fragment instanceof ChallengeFragment) {
            handler = retainedPageHandler instanceof ChallengeFragmentHandler ? (ABaseFragmentHandler) retainedPageHandler : new ChallengeFragmentHandler((ChallengeFragment) fragment);
        } else if (fragment instanceof UserProfileFragment) {
            handler = retainedPageHandler instanceof UserProfileFragmentHandler ? (ABaseFragmentHandler) retainedPageHandler : new UserProfileFragmentHandler((UserProfileFragment) fragment);
        }

        if (handler != null) {
            if (handler == retainedPageHandler) {
                fragment.setFragmentHandler(handler);
            }
            mPageHandler = handler;
            getSupportActionBar().setTitle(mPageHandler.getTitle());
            requestMenuRefresh();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        GYMLog.d(TAG, "onRetainCustomNonConfigurationInstance");
        ArrayList<Object> res = new ArrayList<>();
        res.add(0, mPageHandler);
        res.add(1, mLeftMenuHandler);
        return res;
    }

    @Override
    public void requestMenuRefresh() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The handlers add their items on each call, so the menu is emptied first.
        menu.clear();
        if (mPageHandler != null) {
            mPageHandler.onDispatchPrepareOptionMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the home (android.R.id.home) item.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (mPageHandler != null && mPageHandler.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GYMLog.d(TAG, "onActivityResult, requestCode =" + requestCode + ", resultCode : " + resultCode);
        if (mPageHandler != null) {
            mPageHandler.onActivityResult(requestCode, resultCode, data, true);
        }
    }
}
