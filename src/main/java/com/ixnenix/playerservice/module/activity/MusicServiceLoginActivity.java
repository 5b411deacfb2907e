/*
 * Runs the connection step of the music login helper held by the MusicHelperManager singleton. On
 * creation it asks the current helper to connect, passing itself as both the activity and the
 * LoginHelperEvent callback, unless the helper is already connected. It hands new intents and
 * activity results to that same helper. When the helper reports a login, or a failure or
 * cancellation, the activity passes the event to the manager and finishes.
 */
package com.ixnenix.playerservice.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

public class MusicServiceLoginActivity extends AppCompatActivity implements AMusicLoginHelper.LoginHelperEvent {

    private static final String TAG = MusicServiceLoginActivity.class.getCanonicalName();


    /**
     * Starts the activity with no extras; the helper has to be set in MusicHelperManager before
     * this, or onCreate only logs.
     */
    public static void launch(Activity activity) {
        GYMLog.d(TAG, "launch");
        Intent intent = new Intent(activity, MusicServiceLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreate, id : " + getTaskId() + ", isRoot : " + isTaskRoot());
        super.onCreate(savedInstanceState);

        MusicHelperManager mMusicHelperManager = MusicHelperManager.getInstance();
        // The helper is fetched from the singleton on each use rather than kept in a field, so a
        // helper swapped in the manager is the one that gets later intents and results.
        AMusicLoginHelper helper = mMusicHelperManager.getMusicHelper();
        if (helper != null) {

            if (!helper.isConnected(getApplicationContext())) {
                // The activity is both the context for the connection and the receiver of
                // onUserLogged or onConnectionFailedOrCancelled.
                helper.connect(this, this);
            } else {
                // No finish() on this path, so the activity stays open when the helper is already
                // connected.
                GYMLog.d(TAG, "onResume, already connected");
            }

        } else {
            // With no helper, nothing here finishes the activity.
            GYMLog.d(TAG, "onResume, helper is NULLLLL");
        }


    }

    @Override
    protected void onResume() {
        GYMLog.d(TAG, "onResume");
        super.onResume();


    }

    @Override
    public void onUserLogged(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onUserLogged, helper : " + helper);
        MusicHelperManager mMusicHelperManager = MusicHelperManager.getInstance();
        // The manager is notified before finish(), so it learns of the login even though this
        // activity then closes.
        mMusicHelperManager.onUserLogged(helper);

        finish();

    }

    @Override
    public void onConnectionFailedOrCancelled(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onConnectionFailedOrCancelled, helper : " + helper);
        MusicHelperManager mMusicHelperManager = MusicHelperManager.getInstance();
        // Failure and cancellation share one callback and one outcome: notify the manager, then
        // close.
        mMusicHelperManager.onConnectionFailedOrCancelled(helper);

        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GYMLog.d(TAG, "onNewIntent");
        super.onNewIntent(intent);

        MusicHelperManager mMusicHelperManager = MusicHelperManager.getInstance();
        AMusicLoginHelper helper = mMusicHelperManager.getMusicHelper();
        if (helper != null) {
            // Intents delivered to this existing instance go to the helper that was asked to
            // connect.
            helper.onNewIntent(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        GYMLog.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GYMLog.d(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GYMLog.d(TAG, "onActivityResult");
        MusicHelperManager mMusicHelperManager = MusicHelperManager.getInstance();
        AMusicLoginHelper helper = mMusicHelperManager.getMusicHelper();
        if (helper != null) {
            // The helper received this activity in connect, so results of activities started from
            // it arrive here and are passed on.
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
