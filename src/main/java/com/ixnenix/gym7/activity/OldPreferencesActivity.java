/*
 * Settings screen built from R.xml.preferences, whose logout entry doubles as the account action.
 * Its title reads logout or login depending on UserManager's authentication state when the screen
 * is created. Tapping it requests logout and sends the user back to LoginActivity in a cleared
 * task.
 */
package com.ixnenix.gym7.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.managers.UserManager;

public class OldPreferencesActivity extends PreferenceActivity {
	/////////////////////////////////////////////////////////////////////////////
	// Activity methods
	/////////////////////////////////////////////////////////////////////////////
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
        
        // Grey out the Google Fit disconnect view when it is disabled
        findPreference("pref_disconnect_gg_fit").setShouldDisableView(true);
        
        Preference loginPreference = findPreference("pref_logout_key");
        // The title is chosen once, here, and is not refreshed if the authentication state changes
        // while the screen stays open.
        if (UserManager.getInstance().isUserAuthent() == true) {
            loginPreference.setTitle(R.string.settings_logout);
        } else {
        	loginPreference.setTitle(R.string.settings_login);
        }
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen prefScreen,
			Preference preference) {
		
		boolean result = false;
		// Both title variants share the key pref_logout_key, so a tap always calls
		// logoutRequested, even when the title reads login. Returning true marks the click as
		// handled, so the default handling is skipped.
		if (TextUtils.equals(preference.getKey(), "pref_logout_key")) {
			
			// Logout pressed
			UserManager.getInstance().logoutRequested();
			// relaunch login activity
			LoginActivity.launchActivity(this);
			// finish current activity
			this.finish();
			result = true;
			
		} else {
			result = super.onPreferenceTreeClick(prefScreen, preference);
		}
		
		return result;
	}
    
}
