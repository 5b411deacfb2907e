/*
 * Builds the settings screen from XML and handles its logout entry and its Google Fit entry. The
 * Google Fit entry starts disabled. It is enabled once the shared GGfitHelper's client is
 * connected, either at creation time or later through the helper's callbacks. It is disabled again
 * on a connection failure or when Fit is turned off. The logout entry's title shows login or
 * logout depending on UserManager, and clicking it logs out and opens the login screen. The
 * fragment registers with GGfitHelper in onCreate and unregisters in onDestroy.
 */
package com.ixnenix.gym7.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.LoginActivity;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.gym7.utils.GGfitHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

@SuppressLint("NewApi")
public class NewPreferencesFragment extends PreferenceFragment implements GGfitHelper.GGfitHelperEvent {
    
    private static final String TAG = NewPreferencesFragment.class.getCanonicalName();
    
    private GGfitHelper gGfitHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.e(TAG, "onCreate");

        addPreferencesFromResource(R.xml.preferences);
    
        // Disabled first so the entry stays greyed until a connection is confirmed below or
        // reported through onGoogleApiClientConnected.
        this.changeFitPrefVisibility(false);
        // callback pour savoir quand Google FIT est dispo
        gGfitHelper = GGfitHelper.getInstance();
        gGfitHelper.addListener(this);
        // si google FIT est dispo, activer le bouton, sinon le griser
        GoogleApiClient client = gGfitHelper.getClient(this.getActivity());
        // An already connected client enables the entry right away. Otherwise connect() is
        // started, and the outcome is expected through the listener registered above.
        if(client.isConnected()){
            GYMLog.d(TAG, "already connected");
            this.changeFitPrefVisibility(true);
        }
        else {
            GYMLog.d(TAG, "connect");
            client.connect();
        }
        // One key serves both login and logout; only the title changes with the authentication
        // state.
        Preference loginPref = this.findPreference("pref_logout_key");
        if (UserManager.getInstance().isUserAuthent()) {
            loginPref.setTitle(R.string.settings_logout);
        } else
            loginPref.setTitle(R.string.settings_login);
    
    }
    
    /**
     * Changes only whether the entry is enabled; the entry stays listed either way.
     */
    private void changeFitPrefVisibility(boolean isVisible) {
        Preference googleFitPref = this.findPreference("pref_disconnect_gg_fit");
        googleFitPref.setEnabled(isVisible);
    }
    
    @Override
    public void onGoogleApiClientConnected() {
        GYMLog.d(TAG, "onGoogleApiClientConnected");
        this.changeFitPrefVisibility(true);
    }
    
    @Override
    public void onGoogleApiClientConnectionFailed(ConnectionResult result) {
        GYMLog.d(TAG, "onGoogleApiClientConnectionFailed");
        changeFitPrefVisibility(false);
    }

    @Override
    public void onGoogleFitDisable() {
        GYMLog.d(TAG, "onGoogleFitDisable");
        this.changeFitPrefVisibility(false);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        
        // TextUtils.equals also accepts a preference whose key is null without throwing.
        if (TextUtils.equals(preference.getKey(), "pref_logout_key")) {
            UserManager.getInstance().logoutRequested();
            // The login screen is started before the host activity is finished.
            LoginActivity.launchActivity(getActivity());
            getActivity().finish();
            // Returning true marks the click as handled, so the default handling at the end is
            // skipped.
            return true;
        }
        else if(TextUtils.equals(preference.getKey(), "pref_disconnect_gg_fit")){
            if(gGfitHelper != null){
                GYMLog.d("NewPreferencesFragment", "try to disconnect google FIT");
                gGfitHelper.disconnectFromGoogleFit();
            }
            else{
                GYMLog.d("NewPreferencesFragment", "can't disconnect from google FIT");
            }
        }
        // The Google Fit entry and every other entry fall through to the default handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        gGfitHelper.removeListener(this);
    }

}
