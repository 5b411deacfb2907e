package com.ixnenix.gym7.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixnenix.cast.ChromeCastHelper;
import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.LoginActivity;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.gym7.managers.NetworkManager;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.gym7.utils.UIcounterHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.Exercise;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParsePushBroadcastReceiver;

/**
 * Runs once per process, before any activity, so every manager is ready when screens start.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        GYMLog.setEnabled(true);
        // Init Counters uitls
        UIcounterHelper helper = UIcounterHelper.getInstance();
        helper.init(getApplicationContext());
        // Parse Stuff
        Parse.enableLocalDatastore(getApplicationContext());
        // The server's address is a setting (R.string.parse_server_url)
        Parse.initialize(new Parse.Configuration.Builder(this).enableLocalDataStore()
                .applicationId("YOUR_PARSE_APPLICATION_ID").clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server_url)).build());
        ParseFacebookUtils.initialize(getApplicationContext());
        ParseACL defaultACL = new ParseACL();
        // Enable public read access by default.
        defaultACL.setPublicReadAccess(true);
        // Passing true also grants the current user access on each new object, on top of public
        // read.
        ParseACL.setDefaultACL(defaultACL, true);
        // Set notification broadcast open activities: see PushReceiver
        // Init exercise container manager
        ExerciseContainerManager.init(getApplicationContext());
        // Init network stuff
        NetworkManager.getInstance().init(getApplicationContext());
        // Init UserManager
        UserManager.getInstance().init();
        // Init ChromeCastHelper
        ChromeCastHelper.getInstance().init(
                this,
                "YOUR_CAST_APP_ID",
                "Reconnecting ...",
                "Cancel reconnection"
        );
        // Preload exercises resource texts
        Exercise.initTexts(getApplicationContext());
    }

    /** Parse's push receiver (declared in the manifest): a tapped push opens LoginActivity. */
    public static class PushReceiver extends ParsePushBroadcastReceiver {
        @Override
        protected Class<? extends Activity> getActivity(Context context, Intent intent) {
            return LoginActivity.class;
        }
    }
}
