package com.ixnenix.gym7.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.ixnenix.gym7.utils.GGfitHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;

/**
 * Drives the shared GGfitHelper client and reports the result to the listener. A resolvable
 * failure is either kept until authorizeGoogleFit or resolved at once, depending on
 * isConnectionToFitAPIauthorized.
 */
public class FitIniFragmentHelper implements GGfitHelper.GGfitHelperEvent{

    /**
     * TAG
     */
    private static final String TAG = FitIniFragmentHelper.class.getCanonicalName();

    public interface FitInitFragmentEvent {

        void onConnectedToFitnessAPI(final GoogleApiClient client);

        void onNeedUserResolution();

        void onGoogleFitDisable();
    }

    /**
     * RequestCode for resolutions
     */
    private static final int REQUEST_OAUTH = 1;

    /**
     * Track when we are already working to resolve an issue. This is set to true when a resolution
     * intent is started, and reset when its response is returned.
     */
    private boolean mAuthInProgress = false;

    /**
     * Listener for this fragment
     */
    private FitIniFragmentHelper.FitInitFragmentEvent mListener;

    /**
     * Keep track of the failed connection result so we can resolve again later
     */
    private ConnectionResult mLastFailedConnectionResult = null;

    /**
     * False until authorizeGoogleFit. It decides whether a resolvable failure is stored for later
     * or resolved immediately.
     */
    private boolean isConnectionToFitAPIauthorized = false;

    public FitIniFragmentHelper(final Activity activity) {
        GYMLog.d(TAG,"ctr :" + activity);
        // Held weakly, so get() can return null. onDetach nulls the reference itself, so methods
        // that dereference it must not run after detach.
        mActivity = new WeakReference<>(activity);
    }


    /**
     * Called when this fragment is them attached to activity and data fragment
     *
     * @param listener
     */
    public void onAttach(final FitInitFragmentEvent listener) {
        GYMLog.d(TAG,"onAttach with listener : " + listener);
        mListener = listener;
    }

    /**
     * Say we want to authorize google fit on the phone
     */
    public void authorizeGoogleFit() {
        GYMLog.d(TAG, "authorizeGoogleFit");
        // Set before replaying the stored failure, so failures from now on go straight to
        // resolution.
        isConnectionToFitAPIauthorized = true;

        // A stored failure is replayed at most once and then dropped.
        if (mLastFailedConnectionResult != null) {
            resolveConnectionError(mLastFailedConnectionResult);
            mLastFailedConnectionResult = null;
        }
    }

    /**
     * Create the Fit lib client
     */
    public void onCreate() {
        GYMLog.d(TAG,"onCreate");
        if (mActivity.get() != null) {
            GGfitHelper.getInstance().getClient(mActivity.get().getApplicationContext());
        }
    }
    /**
     * Use a fragment to manage the lifecycle of the FitnessClient. this way, we know by the time
     * onStart is called we'll have an authenticated client.
     */
    public void onStart() {
        if (mActivity.get() != null) {
            GYMLog.i(TAG, "Connecting...");
            // Registered before connect so the connection callbacks reach this helper. onStop
            // removes it.
            GGfitHelper.getInstance().addListener(this);
            final GoogleApiClient client = GGfitHelper.getInstance().getClient(mActivity.get().getApplicationContext());
            // An idle client connects and answers through the callbacks. A connected one is
            // reported at once. A client that is still connecting needs nothing, because its
            // callback will arrive.
            if (!client.isConnecting() && !client.isConnected()) {
                client.connect();
            } else if(client.isConnected()){
                GYMLog.i(TAG, "Already connected");
                onGoogleApiClientConnected();
            }
        }
    }

    public void onStop() {
        GYMLog.e(TAG,"onStop");
        GGfitHelper.getInstance().removeListener(this);
    }

    public void onDetach() {
        GYMLog.e(TAG,"onDetach");

        mActivity = null;
        mListener = null;
    }

    /**
     * Reference to activity
     */
    private WeakReference<Activity> mActivity;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GYMLog.i(TAG, "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Any result for REQUEST_OAUTH clears mAuthInProgress so a later failure can start a new
        // resolution. Only RESULT_OK retries the connection.
        if (requestCode == REQUEST_OAUTH) {
            mAuthInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                final GoogleApiClient client = GGfitHelper.getInstance().getClient(mActivity.get().getApplicationContext());
                if (!client.isConnecting() && !client.isConnected()) {
                    client.connect();
                } else if (client.isConnected()) {
                    subscribeToFitnessAPI();
                }
            }
        }
    }

    @Override
    public void onGoogleApiClientConnected() {
        GYMLog.i(TAG, "buildFitnessClient, Connected!!!");
        subscribeToFitnessAPI();
    }

    @Override
    public void onGoogleApiClientConnectionFailed(final ConnectionResult result) {
        GYMLog.e(TAG, "onGoogleApiClientConnectionFailed");
        // With no resolution, only the error dialog is shown, with request code 0. The listener is
        // not called.
        if (!result.hasResolution()) {
            // Show the localized error dialog
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity.get(), 0).show();
        } else {
            GYMLog.i(TAG, "buildFitnessClient, Connection failed, isConnectionToFitAPIauthorized :" + isConnectionToFitAPIauthorized);
            // Not yet authorized: the result is kept and the listener is asked to get the user's
            // consent.
            if (!isConnectionToFitAPIauthorized) {
                //The failed connection result remembered, so we can try again later if the user wants to.
                mLastFailedConnectionResult = result;
                if (mListener != null) {
                    mListener.onNeedUserResolution();
                }
            } else {
                resolveConnectionError(result);
            }
        }
    }

    @Override
    public void onGoogleFitDisable() {
        GYMLog.e(TAG, "onGoogleFitDisable");
        if (mListener != null) {
            mListener.onGoogleFitDisable();
        }
    }

    /**
     * Tells the listener we are connected to the fitness API.
     */
    private void subscribeToFitnessAPI() {
        GYMLog.i(TAG, "subscribeToFitnessAPI");
        if (mListener != null) {
            GYMLog.d(TAG, "dispatch we are connected to the fitness API");
            // Needs mActivity to still hold the activity.
            mListener.onConnectedToFitnessAPI(GGfitHelper.getInstance().getClient(mActivity.get().getApplicationContext()));
        } else {
            GYMLog.e(TAG, "Successfully, but no listener");
        }
    }

    /**
     * Called when a failed connection has a resolution.
     *
     * @param result
     */
    private void resolveConnectionError(final ConnectionResult result) {
        GYMLog.e(TAG, "resolveConnectionError");
        // Prevents a second resolution while one is open. The flag is cleared only in
        // onActivityResult for REQUEST_OAUTH.
        if (!mAuthInProgress) {
            try {
                GYMLog.i(TAG, "Attempting to resolve failed connection");
                mAuthInProgress = true;
                result.startResolutionForResult(mActivity.get(), REQUEST_OAUTH);
            } catch (final IntentSender.SendIntentException e) {
                GYMLog.e(TAG, "Exception while starting resolution activity", e);
            }
        }
    }
}
