/*
 * Home screen whose launchActivity starts it with NEW_TASK and CLEAR_TASK, clearing the current
 * task so HomeActivity becomes its root and Back cannot return to earlier screens.
 */
package com.ixnenix.gym7.activity;

import android.app.Activity;
import android.content.Intent;

import com.ixnenix.mymodule.app.GYMLog;

public class HomeActivity extends ANavigationActivity {

    private final static String TAG = HomeActivity.class.getCanonicalName();

	public static void launchActivity(Activity activity){
        GYMLog.d(TAG, "launchActivity call startActivity");
		Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}
}
