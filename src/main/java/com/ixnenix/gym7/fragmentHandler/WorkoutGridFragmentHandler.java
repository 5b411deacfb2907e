/*
 * Runs the workout grid screen, showing saved exercise containers as grid items and reacting to
 * taps, menu actions and manager callbacks. Data flows one way: any reload asks
 * ExerciseContainerManager for containers asynchronously, and the answer returns through the
 * ExerciseContainerManagerEvent callbacks, which rebuild the shared list behind the adapter. The
 * handler listens only between onResume and onPause, and onResume always requests fresh data. The
 * Modify menu item toggles erase mode, which changes what a tapped item opens. The Reload item
 * starts a cloud fetch and spins its icon until a retrieve callback stops it.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.CreateNewSessionActivity;
import com.ixnenix.gym7.activity.CustomizeContainerActivity;
import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.gym7.fragment.WorkoutGridFragment;
import com.ixnenix.gym7.gridAdapter.WorkoutGridAdapter;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.gym7.view.MiniPlayer;
import com.ixnenix.gym7.viewHolder.WorkoutGridViewHolder;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

import java.util.ArrayList;
import java.util.List;

public class WorkoutGridFragmentHandler extends ABaseFragmentHandler<WorkoutGridFragment> implements WorkoutGridFragment.WorkoutGridFragmentEvent, WorkoutGridViewHolder.WorkoutGridViewHolderEvent, ExerciseContainerManager.ExerciseContainerManagerEvent
{
    private static final String  TAG                            = WorkoutGridFragmentHandler.class.getCanonicalName();
    /**
     * Matches the result of CreateNewSessionActivity in onActivityResult.
     */
    private static final int     CREATE_CONTAINER_REQUEST_CODE  = 3333;

    private WorkoutGridAdapter mAdapter;
    /**
     * The adapter holds this same list, so it must be changed in place with clear and add and
     * never replaced, or the grid would stop showing updates.
     */
    private List<SessionGridItem> mExerciseContainers;
    private MiniPlayer           mMiniPlayer;
    private ImageView            mMenuRefreshActionView;
    /**
     * Kept so that startSyncAnimation can find the Reload item. It is null until the options menu
     * has been prepared.
     */
    private Menu                 mMenu;

    private boolean              isInEraseMode                  = false;

    public WorkoutGridFragmentHandler(WorkoutGridFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreate(WorkoutGridFragment fragment) {
        // The list must exist before the adapter is built around it. The stub lookup also needs
        // the fragment view to have been created already.
        mExerciseContainers = new ArrayList<SessionGridItem>();
        mAdapter = new WorkoutGridAdapter(getActivity(), mExerciseContainers, this);
        FrameLayout stub = (FrameLayout) fragment.getView().findViewById(R.id.mini_player_stub);
        mMiniPlayer = new MiniPlayer(fragment.getActivity(), stub);
        fragment.setAdapter(mAdapter);
    }

    @Override
    public void onInitInnerFragment(Fragment fragment) {
    }

    @Override
    public void onDispatchPrepareOptionMenu(Menu menu) {
        GYMLog.d(TAG, "onDispatchPrepareOptionMenu");
        this.mMenu = menu;
        // Ids 2222 and 7777 are the values onOptionsItemSelected switches on; changing one means
        // changing both.
        MenuItem item1 = menu.add(0, 2222, 0, "Modify");
        item1.setIcon(getActivity().getResources().getDrawable(R.drawable.btn_edit_dark));
        MenuItemCompat.setShowAsAction(item1, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItem itemReload = menu.add(0, 7777, 0, "Reload");
        itemReload.setIcon(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_rotate));
        MenuItemCompat.setShowAsAction(itemReload, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.left_menu_sessions);
    }
    
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        GYMLog.d(TAG, "onResume");
        // The listener is registered before the reload request, so the asynchronous result has a
        // receiver when it arrives.
        ExerciseContainerManager.addListener(this);
        reloadGridData();
        mMiniPlayer.onResume();
    }

    @Override
    public void onPause() {
        // Results that arrive while the screen is paused are not applied, and the next onResume
        // reloads to cover them.
        ExerciseContainerManager.removeListener(this);
        mMiniPlayer.onPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        ExerciseContainerManager.removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromActivity) {
        GYMLog.d(TAG, "onActivityResult, requestCode =" + requestCode + ", resultCode : " + resultCode);
        // Only a successful creation triggers a reload. A cancelled creation leaves the grid as it
        // is.
        if ((requestCode == CREATE_CONTAINER_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            reloadGridData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GYMLog.d(TAG, "onOptionsItemSelected, item.getItemId() : " + item.getItemId());
        // The result starts as consumed, and only unknown ids return false so the event can be
        // handled elsewhere.
        boolean consume = true;
        switch (item.getItemId()) {
        case 2222:
            setEraseMode(!isInEraseMode());
            break;
        case 7777:
            // The icon keeps spinning until onExerciseContainersRetrieved or
            // onExerciseContainersRetrieveFailed calls stopMenuRefreshAnimation.
            startSyncAnimation();
            ExerciseContainerManager.getExercisesFromCloudAsync();
            break;
        default:
            consume = false;
            break;
        }
        return consume;
    }

    /**
     * Stores the flag and pushes it to the adapter so every cell redraws. The null check lets this
     * run safely before onCreate has built the adapter.
     */
    public void setEraseMode(boolean doesInEraseMode) {
        this.isInEraseMode = doesInEraseMode;
        if(mAdapter != null){
            mAdapter.setEraseMode(isInEraseMode);
            mAdapter.notifyDataSetChanged();            
        }
    }
    
    public boolean isInEraseMode() {
        return this.isInEraseMode;
    }

    /**
     * Returns at once. The containers come back later through onExerciseContainersRetrieved, or
     * the request ends in onExerciseContainersRetrieveFailed.
     */
    private void getSavedExerciseContainers() {
        ExerciseContainerManager.getExercisesContainersAsync();
    }

    private void eraseContainer(ExerciseContainer toDelete) {
        // Either deletion outcome re-queries the containers, so the grid matches storage whether
        // or not the delete worked.
        ExerciseContainerManager.deleteExerciseContainer(toDelete);
    }

    //==============================================
    // WorkoutGridViewHolderEvent
    //==============================================
    @Override
    public void onItemSelected(ExerciseContainer container) {
        // The container with id "classicId" always opens the player, even in erase mode, so it can
        // never be opened for modification from here.
        if(isInEraseMode() && !TextUtils.equals(container.getId(), "classicId")){
            Intent modify = new Intent(getActivity(), CustomizeContainerActivity.class);
            modify.putExtra("sessionID", container.getId());
            modify.putExtra("customize_container", CustomizeContainerActivity.CUSTOMIZE_CONTAINER_MODIFY_FLAG);
            // This is started on the activity, and this handler's onActivityResult reacts only to
            // CREATE_CONTAINER_REQUEST_CODE, so this result does not cause a reload there.
            getActivity().startActivityForResult(modify, CustomizeContainerActivity.CUSTOMIZE_CONTAINER_REQUEST_CODE);
        }
        else{
            Intent intent = new Intent(getApplicationContext(), GymActivity.class);
            intent.putExtra("sessionID", container.getId());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onNewSessionItemSelected() {
        // Erase mode is switched off first, so the grid comes back in normal mode after creation.
        setEraseMode(false);
        Intent intent = new Intent(getApplicationContext(), CreateNewSessionActivity.class);
        getActivity().startActivityForResult(intent, CREATE_CONTAINER_REQUEST_CODE);
    }
    
    @Override
    public void onEraseButtonClicked(ExerciseContainer container) {
        eraseContainer(container);
    }

    //=====================================================
    // ExerciseContainerManagerEvent implementation
    //=====================================================

    @Override
    public void onExerciseContainersRetrieved(List<ExerciseContainer> list) {
        GYMLog.d(TAG, "onExerciseContainersRetrieved");
        stopMenuRefreshAnimation();
        // A null list still stops the spinner but keeps the old items. For a list of 3 containers,
        // the previous items are cleared and exactly 3 grid items are shown.
        if (list != null) {
            GYMLog.d(TAG, "onExerciseContainersRetrieved, size : " + list.size());
            mExerciseContainers.clear();
            for (ExerciseContainer session : list) {
                // Every retrieved container is wrapped as TYPE_SESSION. This method adds no other
                // item types.
                mExerciseContainers.add(new SessionGridItem(session, SessionGridItem.TYPE_SESSION));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    
    @Override
    public void onExerciseContainersRetrieveFailed() {
        stopMenuRefreshAnimation();
    }

    @Override
    public void onExerciseContainerDeleted() {
        GYMLog.d(TAG, "onExerciseContainerDeleted");
        getSavedExerciseContainers();
    }

    @Override
    public void onExerciseContainerDeleteFailed() {
        getSavedExerciseContainers();
    }

    @Override
    public void onExerciseContainerSaved() {
        GYMLog.d(TAG, "onExerciseContainerSaved");
        reloadGridData();
    }

    @Override
    public void onExerciseContainerSaveFailed() {
        GYMLog.d(TAG, "onExerciseContainerSaveFailed");
        reloadGridData();
    }
    
    @Override
    public void onExerciseContainerUpdated() {
        GYMLog.d(TAG, "onExerciseContainerUpdated");
        reloadGridData();
    }

    @Override
    public void onExerciseContainerUpdateFailed() {
        reloadGridData();
    }

    private void reloadGridData() {
        GYMLog.d(TAG, "reloadGridData");
        getSavedExerciseContainers();
    }

    //==============================================
    // Sync animation
    //==============================================
    private void startSyncAnimation() {
        GYMLog.d(TAG, "startSyncAnimation");
        // mMenu must already be set by onDispatchPrepareOptionMenu, or findItem cannot be reached.
        if (getActivity() != null) {
            MenuItem menuItem = mMenu.findItem(7777);

            // The action view is created once and reused on later reloads, replacing the static
            // icon with an animatable ImageView.
            if (mMenuRefreshActionView == null) {
                mMenuRefreshActionView = new ImageView(getActivity());
                mMenuRefreshActionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mMenuRefreshActionView.setImageResource(android.R.drawable.ic_menu_rotate);
                MenuItemCompat.setActionView(menuItem, mMenuRefreshActionView);
            }
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_refresh_icon_rotation_anim);
            // The rotation never ends by itself; only clearAnimation in stopMenuRefreshAnimation
            // halts it.
            rotation.setRepeatCount(Animation.INFINITE);
            mMenuRefreshActionView.startAnimation(rotation);
        }
    }

    private void stopMenuRefreshAnimation() {
        // If no reload was ever started, the view is null and stopping does nothing.
        if (mMenuRefreshActionView != null) {
            GYMLog.d(TAG, "stopMenuRefreshAnimation");
            mMenuRefreshActionView.clearAnimation();
        }
    }

}
