package com.ixnenix.gym7.managers;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.ixnenix.gym7.activity.HomeActivity;
import com.ixnenix.gym7.activity.LauncherActivity;
import com.ixnenix.gym7.activity.tv.TVHomeActivity;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

public class UserManager 
{
	private static final String TAG = UserManager.class.getCanonicalName();
	
	/* singleton management */
	private static UserManager mInstance = null;
	public static UserManager getInstance()
	{
		if (mInstance == null)
			mInstance = new UserManager();
		return mInstance;
	}
	/* fin sinleton mgt */
	
	public void init()
	{
	}

	
	/**
	 * GYM Manager
	 */
	private UserManager()
	{
	}
	
	/**
	 * indique si la user est authentifié
	 * @return
	 */
	public boolean isUserAuthent()
	{
		// No current user, or an anonymous Parse user, both count as not authenticated.
		return ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser());
	}
	
	
	/**
	 * called when user just obtained 
	 */
	public void onUserAuthenticated(Activity activity)
	{
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) 
		{
			//deja logge
			GYMLog.d(TAG, "authent, onUserAuthenticated name :" + currentUser.getUsername());

			// A failed refresh is only printed, and the flow goes on with the cached user data.
			try {
				currentUser.fetchIfNeeded();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			//on met dans l'objet installation le user
			//user devient alors accessible via la Push
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put("user", ParseUser.getCurrentUser());
			// Saved in background, so this method does not wait for the installation to be stored.
			installation.saveInBackground();
			
			//LOGS
			GYMLog.d(TAG, "authent, onUserAuthenticated name :" + currentUser.getUsername() + ", id :" + currentUser.getObjectId());
		}

		//Cache
		CacheManager.getInstance().onUserObtained();
		
		//lancement activite home 
		UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
		// On a TV device the pending URL handler is not consulted and the TV home is launched.
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
		{
			//lancement activite TV
			TVHomeActivity.launchActivity(activity);
		}
		else
		{
			// A pending URL from the launcher takes priority and is cleared after one use. Home is
			// launched only when handle returns false.
			if (LauncherActivity.mUrlHandler != null)
			{
				//user connecte via une url, on agit en consequence :
				boolean ret = LauncherActivity.mUrlHandler.handle();
				LauncherActivity.mUrlHandler = null;
				if (!ret) HomeActivity.launchActivity(activity);
			}
			else
			{
				//lancement activite home
				HomeActivity.launchActivity(activity);
			}
		}
	}
	
	
	/**
	 * logout current user
	 */
	public void logoutRequested()
	{
		// Parse logout comes first, then local container and music state are cleared.
		ParseUser.logOut();
		
		ExerciseContainerManager.onLogout();
		MusicHelperManager.getInstance().logout();	//clean followed play list
	}
}
