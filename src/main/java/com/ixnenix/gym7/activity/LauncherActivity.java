/*
 * Routes the app at start-up. On a television the user is authenticated at once. Otherwise a
 * background thread records any deep-link URL, then sends a signed-in, non-anonymous Parse user to
 * UserManager or opens LoginActivity. The redirect handler is stored in the static mUrlHandler
 * rather than acted on here.
 */
package com.ixnenix.gym7.activity;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.gym7.url.UrlHandler;
import com.ixnenix.gym7.url.UrlRedirectHandler;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

public class LauncherActivity extends Activity {

    private final static String TAG = LauncherActivity.class.getCanonicalName();

    /**
     * Public and static, and written from the worker thread; it stays null when the intent has no
     * data string.
     */
    public static UrlRedirectHandler mUrlHandler = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Crashlytics.start(this);

        GYMLog.d(TAG, "onCreate, intent : " + getIntent());
        GYMLog.d(TAG, "onCreate START, task id : "+ getTaskId() + ", isRoot :" + isTaskRoot());

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // On a TV both the URL check and the Parse user check are skipped.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION){
            UserManager.getInstance().onUserAuthenticated(this);
        }
        else{
            new Thread("GetUserThread"){
                @Override
                public void run() {

                    // Check url
                    Intent intent = getIntent();
                    String intentAction = intent.getAction();

                    GYMLog.d(TAG, "handleUrl, intentAction : " + intentAction + ", dataStr : " +intent.getDataString());


                    // Even when the action matches, a null data string yields no handler, so in
                    // effect a handler is created only when the intent carries data.
                    if (Intent.ACTION_VIEW.equals(intentAction) || Intent.ACTION_MAIN.equals(intentAction) || intent.getDataString() != null) {

                        String url = intent.getDataString();
                        if (url != null) {
                            mUrlHandler = UrlHandler.getRedirectHandler(getApplicationContext(), url);
                        }

                    }

                    // check user
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    // An anonymous Parse user counts as not signed in and is sent to login.
                    if (currentUser != null && !ParseAnonymousUtils.isLinked(currentUser)) {
                        GYMLog.d(TAG, "onCreate, current user authent");
                        UserManager.getInstance().onUserAuthenticated(LauncherActivity.this);
                    } else {
                        Intent goToLoginActivity = new Intent(LauncherActivity.this, LoginActivity.class);
                        startActivity(goToLoginActivity);
                    }
                }
            }.start();
        }
	}

}
