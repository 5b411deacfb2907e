package com.ixnenix.gym7.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.SignInActivity;
import com.ixnenix.gym7.activity.SignUpActivity;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.HashMap;

/**
 * A login fragment implemented as a {@link GoogleApiClient.ConnectionCallbacks} and
 * {@link GoogleApiClient.OnConnectionFailedListener} to let the User sign in with Google + and
 * call People APIs.
 */
public class GooglePlusFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult>, View.OnClickListener {
    /**
     * Intent code to start the sign in intent. Within 16 bits, as FragmentActivity takes no larger
     * request code.
     */
    public static final int RC_SIGN_IN = 19023;
    /**
     * Id passed to Activity.showDialog when a failure carries no resolution intent.
     */
    public static final int DIALOG_PLAY_SERVICES_ERROR = 0;
    /**
     * Same value as Activity.RESULT_OK (-1). It is compared with resultCode in onActivityResult.
     */
    public static final int RESULT_OK = -1;
    public static final String SAVED_PROGRESS = "sign_in_progress";

    /**
     * Static, so a single client is shared by all instances and by logOut. Every onCreateView
     * replaces it, and onDestroy sets it to null.
     */
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Log tag.
     */
    private static final String TAG = GooglePlusFragment.class.getCanonicalName();

    private String mUserImageUrl;
    private String mUserBgImageUrl;

    /**
     * No sign-in is being processed.
     */
    public static final int STATE_DEFAULT = 0;
    /**
     * The user clicked sign in, connection errors are being resolved.
     */
    public static final int STATE_SIGN_IN = 1;
    /**
     * A resolution intent has been started.
     */
    public static final int STATE_IN_PROGRESS = 2;

    /**
     * Used to store the PendingIntent most recently returned by Google Play
     * services until the user clicks 'sign in'.
     */
    private PendingIntent mSignInIntent;
    /**
     * Used to store the error code most recently returned by Google Play
     * services until the user clicks 'sign in'.
     */
    private int mSignInError;

    /**
     * Contains the current state of the sign-in process.
     */
    private int mSignInProgress = STATE_DEFAULT;
    private GooglePlusFragmentEvent mListener;
    private TextView mSignInButton;

    /**
     * Sign-in results reported to the host activity.
     */
    public interface GooglePlusFragmentEvent {
        public void onUserSignedWithGG();
        public void onUserSigninWithGGFailed();
    }

    /**
     * Does nothing unless the shared client exists and is connected. It clears the default
     * account, disconnects, and then connects again.
     */
    public static void logOut(Context context) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        GYMLog.d(TAG, "onCreateView");

        View root = inflater.inflate(R.layout.google_plus_fragment, container, false);

        mSignInButton = (TextView) root.findViewById(R.id.google_sign_in_button);
        mSignInButton.setEnabled(true);
        mSignInButton.setOnClickListener(this);

        // Restores the sign-in state, so a resolution started before recreation is not started a
        // second time.
        if (savedInstanceState != null) {
            mSignInProgress = savedInstanceState.getInt(SAVED_PROGRESS, STATE_DEFAULT);
        }

        // Built from the application context, so the client does not hold the activity.
        mGoogleApiClient = buildGoogleApiClient();

        return root;
    }

    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(Plus.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GooglePlusFragmentEvent, or this cast throws
        // ClassCastException.
        mListener = (GooglePlusFragmentEvent) activity;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only these two activity types are told about this fragment. Any other host is not
        // notified.
        if(getActivity() instanceof SignInActivity){
            ((SignInActivity)getActivity()).onInitRootFragment(this);
        }else if(getActivity() instanceof SignUpActivity){
            ((SignUpActivity)getActivity()).onInitRootFragment(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        GYMLog.d(TAG, "onStop");
        // After a stop, a new connection needs another connect(): from the button, from connect(),
        // or from onActivityResult.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        GYMLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Unregisters this fragment before dropping the shared client, so the old client's
        // callbacks no longer reach a destroyed fragment.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PROGRESS, mSignInProgress);
    }

    @Override
    public void onClick(View v) {
        GYMLog.i(TAG, "onClick");
        if (!mGoogleApiClient.isConnecting()) {
            // We only process button clicks when GoogleApiClient is not
            // transitioning
            // between connected and not connected.
            switch (v.getId()) {
                case R.id.google_sign_in_button:
                    // We clicked the Sign-in button, so start the sign-in
                    // process.
                    mSignInProgress = STATE_SIGN_IN;
                    mGoogleApiClient.connect();
                    break;
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        GYMLog.i(TAG, "onConnected");
        // Stays disabled while the token is exchanged. Only onSignedOut, reached from
        // onConnectionFailed or from a failure on the thread below, enables it again.
        mSignInButton.setEnabled(false);

        // GoogleAuthUtil.getToken blocks and must not run on the main thread, so this work runs on
        // its own thread. The URL fields and mSignInProgress are written from that thread. The
        // context and the client are taken here, as the user may leave the screen meanwhile.
        final Context context = getActivity().getApplicationContext();
        final GoogleApiClient client = mGoogleApiClient;
        new Thread("GGonConnectedThread") {
            @Override
            public void run() {
                super.run();
                Person currentUser = Plus.PeopleApi.getCurrentPerson(client);

                if (currentUser != null) {

                    // The cover is optional. Without one, mUserBgImageUrl keeps its previous
                    // value.
                    if (currentUser.getCover() != null) {
                        mUserBgImageUrl = currentUser.getCover().getCoverPhoto().getUrl();
                    }

                    String email = Plus.AccountApi.getAccountName(client);
                    GYMLog.i(TAG, "onConnected, accountName : " + email);

                    // The "oauth2:" prefix makes getToken return an OAuth2 access token for the
                    // scope that follows.
                    String scopes = "oauth2:https://www.googleapis.com/auth/plus.login ";
                    String googleAuthCode = null;

                    try {
                        googleAuthCode = GoogleAuthUtil.getToken(context, email,
                                scopes, null);

                        GYMLog.i(TAG, "toto, onConnected, googleAuthCode received");

                        mUserImageUrl = currentUser.getImage().getUrl();
                        GYMLog.i(TAG, "toto, onConnected, url : " + mUserImageUrl);

                        getParseUser(googleAuthCode, email);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onSignInFailed();
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                        onSignInFailed();
                    }

                    // Reset whether or not a token was obtained.
                    mSignInProgress = STATE_DEFAULT;
                } else {
                    Crashlytics.log("toto, GooglePlusFragment, currentUser null");
                    mSignInProgress = STATE_DEFAULT;
                    onSignInFailed();
                }
            }
        }.start();
    }

    /**
     * A sign-in that failed on the thread of onConnected ends on the main thread as a refused
     * exchange does, the account cleared and the listener told, and the button is enabled again.
     */
    private void onSignInFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                clearAccount();
                onSignedOut();
                if (mListener != null) {
                    mListener.onUserSigninWithGGFailed();
                }
            }
        });
    }

    /**
     * Exchanges the Google token for a Parse session through cloud code and
     * signs the user in with it.
     */
    private void getParseUser(String googleAuthCode, String email) {

        // The cloud function receives the token under "code" and the account name under "email".
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", googleAuthCode);
        params.put("email", email);

        ParseCloud.callFunctionInBackground("accessGoogleUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object returnObj, ParseException e) {
                if (e == null) {
                    // The function's result, as a string, is used as a Parse session token, and
                    // becomeInBackground makes that session's user the current user.
                    ParseUser.becomeInBackground(returnObj.toString(), new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            // A null user without an exception also counts as a failure.
                            if (user == null || e != null) {
                                // Every failure clears the default account and disconnects, so the
                                // next attempt does not silently reuse the same account.
                                clearAccount();
                                if (mListener != null) {
                                    mListener.onUserSigninWithGGFailed();
                                }
                            } else {
                                GYMLog.i(TAG, "The Google user validated");

                                if (mListener != null) {
                                    mListener.onUserSignedWithGG();
                                }
                            }
                        }
                    });
                } else {
                    clearAccount();
                    if (mListener != null) {
                        mListener.onUserSigninWithGGFailed();
                    }
                }
            }
        });
    }

    private void clearAccount() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    public void updateUser() {
        GYMLog.e(TAG, "toto, updateUser, coverUrl : " + mUserImageUrl + ", mUserBgImageUrl :" + mUserBgImageUrl);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        GYMLog.d(TAG, "onConnectionFailed, mSignInProgress : " + mSignInProgress);
        if (result != null) {
            GYMLog.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

            // While a resolution activity is open, new failures are neither stored nor resolved;
            // only the button is re-enabled.
            if (mSignInProgress != STATE_IN_PROGRESS) {
                // We do not have an intent in progress so we should store the
                // latest
                // error resolution intent for use when the sign in button is
                // clicked.
                mSignInIntent = result.getResolution();
                mSignInError = result.getErrorCode();

                if (mSignInProgress == STATE_SIGN_IN) {
                    // STATE_SIGN_IN indicates the user already clicked the
                    // sign in button
                    // so we should continue processing errors until the user is
                    // signed in
                    // or they click cancel.
                    resolveSignInError();
                }
            }

            // Runs for every non-null failure, whatever the sign-in state.
            onSignedOut();
        }
    }

    /**
     * Attempts to resolve a connection failure using the most recent
     * resolution intent returned from onConnectionFailed.
     */
    private void resolveSignInError() {
        GYMLog.d(TAG, "resolveSignInError, mSignInIntent : " + mSignInIntent);
        if (mSignInIntent != null) {
            try {
                // Set before the intent starts, so failures reported meanwhile do not start a
                // second resolution.
                mSignInProgress = STATE_IN_PROGRESS;
                // Started from the activity, so the result arrives in the activity's
                // onActivityResult with RC_SIGN_IN. This fragment sees it only if the host
                // forwards it.
                getActivity().startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the
                // sign-in state and attempt to connect to get an updated
                // ConnectionResult.
                GYMLog.i(TAG, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            // No resolution intent was provided, so show the
            // Google Play services error dialog.
            getActivity().showDialog(DIALOG_PLAY_SERVICES_ERROR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GYMLog.d(TAG, "onActivityResult, requestCode : " + requestCode + ",resultCode :  " + resultCode);
        switch (requestCode) {
            case RC_SIGN_IN:
                // RESULT_OK means the next failure is resolved as well. Any other code, including
                // a cancel, ends the flow.
                if (resultCode == RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                } else {
                    // If the error resolution was not successful or the user
                    // canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                }

                // Connects again only when a client exists and is not already connecting.
                if (mGoogleApiClient != null
                        && !mGoogleApiClient.isConnecting()) {
                    // Re-attempt the connection after the resolution returned.
                    GYMLog.d(TAG, "onActivityResult, connect");
                    mGoogleApiClient.connect();
                }
                break;
        }
    }

    private void onSignedOut() {
        // Update the UI to reflect that the user is signed out.
        mSignInButton.setEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // After onDestroy the client is null, so a late suspension does not reconnect.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        GYMLog.d(TAG, "onResult");
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {

            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            try {
                int count = personBuffer.getCount();
                for (int i = 0; i < count; i++) {
                    GYMLog.d(TAG, "onResult, name : " + personBuffer.get(i).getDisplayName());
                }
            } finally {
                personBuffer.close();
            }
        } else {
            GYMLog.e(TAG, "Error requesting visible circles: " + peopleData.getStatus());
        }
    }

    /**
     * Before onCreateView or after onDestroy there is no client, and this does nothing.
     */
    public void connect() {
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }
}
