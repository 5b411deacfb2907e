/*
 * Keeps one process-wide GoogleApiClient for Google Fit, used to start and stop fitness sessions
 * and to turn Fit off for the user. getClient() builds the client lazily but does not connect it,
 * and connect, connection-failure and disable events are forwarded to registered GGfitHelperEvent
 * listeners. startSession() and stopSession() need a connected client, and they share a map from
 * the caller's identifier to the unique session id sent to Fit. stopSession() disconnects the
 * client once the stop result arrives, so a later session needs a new connection.
 */
package com.ixnenix.gym7.utils;

import android.content.Context;
import android.os.Bundle;

import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.result.SessionStopResult;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class GGfitHelper {

	private static final String TAG = GGfitHelper.class.getCanonicalName();

	/**
	 * Created on the first getInstance() call; the synchronized method makes concurrent first
	 * calls share one instance.
	 */
	private static GGfitHelper mInstance;

	private GoogleApiClient mClient = null;

	/**
	 * Caller identifier to unique Fit session id; starting again with the same identifier
	 * overwrites the entry, so stop targets the latest session.
	 */
	private final HashMap<String, String> mIdentifierMap = new HashMap<String, String>();

	/**
	 * Copy-on-write lets callbacks iterate while listeners are added or removed without
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<GGfitHelperEvent> mListeners = new CopyOnWriteArrayList<>();

	/**
	 * Simple private constructor.
	 */
	private GGfitHelper() {
	}

	/**
	 * Adds a listener. Won't add it if the listener is already added.
	 */
	public void addListener(GGfitHelperEvent listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Removes a listener.
	 */
	public void removeListener(GGfitHelperEvent listener) {
		mListeners.remove(listener);
	}

	/**
	 * Singleton builder.
	 */
	public static synchronized GGfitHelper getInstance() {
		if (mInstance == null) {
			mInstance = new GGfitHelper();
		}
		return mInstance;
	}

	/**
	 * Starts a FIT session and save corresponding google session Id in a map.
	 */
	public void startSession(String sessionName, String identifier, String description) {
		GYMLog.d(TAG, "startSession, sessionName : " + sessionName + ", identifier : " + identifier + ", description :" + description);
		// Without a connected client, nothing but an error log happens: no session starts, the map
		// is unchanged and no listener is called.
		if (mClient == null || !mClient.isConnected()) {
			GYMLog.e(TAG, "could not start");
		} else {
			long now = System.currentTimeMillis();
			// The current time makes the id unique per start, so identifier "run" at time 1000
			// gives "run1000".
			String id = identifier + now;
			mIdentifierMap.put(identifier, id);
			// The start time is read again here, so it can differ by a few milliseconds from the
			// time in the id.
			Session session = new Session.Builder().setName(sessionName)
					.setIdentifier(id)
					.setDescription(description)
					.setStartTime(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
					.setActivity(FitnessActivities.CIRCUIT_TRAINING)
					.build();

			PendingResult<Status> pendingResult = Fitness.SessionsApi.startSession(mClient, session);
			pendingResult.setResultCallback(new ResultCallback<Status>() {

				@Override
				public void onResult(Status status) {
					GYMLog.d(TAG, "startSession, result : " + status.getStatusMessage());
				}
			});
		}
	}

	/**
	 * When the session finishes, the client needs to contact the Sessions API to stop it.
	 */
	public void stopSession(String identifier) {
		GYMLog.d(TAG, "stopSession, identifier : " + identifier);
		if (mClient == null || !mClient.isConnected()) {
			GYMLog.e(TAG, "could not stop");
		} else {
			GYMLog.d(TAG, "stopSession");
			// Looks up the id that startSession stored for this identifier.
			String id = mIdentifierMap.get(identifier);
			PendingResult<SessionStopResult> pendingResult = Fitness.SessionsApi.stopSession(mClient, id);
			pendingResult.setResultCallback(new ResultCallback<SessionStopResult>() {

				@Override
				public void onResult(SessionStopResult sessionStopResult) {
					GYMLog.d(TAG, "stopSession, result : " + sessionStopResult.getStatus().getStatusMessage());
					// After this disconnect, startSession logs "could not start" until the caller
					// connects the client again.
					mClient.disconnect();
				}

			});
		}
	}

	/**
	 * Disables Google FIT.
	 */
	public void disconnectFromGoogleFit() {
		GYMLog.d(TAG, "disconnectFromGoogleFit");
		if (mClient == null || !mClient.isConnected()) {
			GYMLog.d(TAG, "can't disconnect from google FIT, mClient : " + mClient);
			if (mClient != null) {
				GYMLog.d(TAG, "can't disconnect, status: " + mClient.isConnected() + ", connecting : " + mClient.isConnecting());
			}
		} else {
			// Listeners are notified when the result arrives, whatever its status.
			PendingResult<Status> pendingResult = Fitness.ConfigApi.disableFit(mClient);
			pendingResult.setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					GYMLog.d(TAG, "google fit disable");
					for (GGfitHelperEvent l : mListeners) {
						l.onGoogleFitDisable();
					}
				}

			});
		}
	}

	/**
	 * Builder for google api client.
	 */
	public GoogleApiClient getClient(Context appContext) {
		GYMLog.d(TAG, "getClient");
		// Built once and not connected here, so the caller must connect it; the context passed on
		// later calls is ignored.
		if (mClient == null) {
			buildFitnessClient(appContext);
		}
		return mClient;
	}

	/**
	 * Simple method to check if the GoogleFIT client is still connected.
	 */
	public boolean isConnected() {
		GYMLog.d(TAG, "isConnected");
		// False when the client has never been built.
		return mClient != null ? mClient.isConnected() : false;
	}

	/**
	 * Builds Google API client for Google FIT.
	 */
	private void buildFitnessClient(Context context) {
		GYMLog.d(TAG, "buildFitnessClient");
		// Requests the Sessions and Config APIs plus the activity read/write scope that session
		// recording needs.
		mClient = new GoogleApiClient.Builder(context)
				.addApi(Fitness.SESSIONS_API)
				.addApi(Fitness.CONFIG_API)
				.addScope(Fitness.SCOPE_ACTIVITY_READ_WRITE)
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnected(Bundle bundle) {
								GYMLog.i(TAG, "buildFitnessClient, Connected!!!");
								for (GGfitHelperEvent l : mListeners) {
									l.onGoogleApiClientConnected();
								}
							}

							@Override
							public void onConnectionSuspended(int i) {
								// Suspensions are only logged, not forwarded to listeners, and
								// causes other than these two are not logged at all.
								if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
									GYMLog.i(TAG, "Connection lost.  Cause: Network Lost.");
								} else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
									GYMLog.i(TAG, "Connection lost.  Reason: Service Disconnected");
								}
							}
						}
				)
				.addOnConnectionFailedListener(
						new GoogleApiClient.OnConnectionFailedListener() {
							@Override
							public void onConnectionFailed(ConnectionResult result) {
								GYMLog.i(TAG, "buildFitnessClient, Connection failed. Cause: " + result.toString());
								for (GGfitHelperEvent l : mListeners) {
									l.onGoogleApiClientConnectionFailed(result);
								}
							}
						}
				)
				.build();
	}

	/**
	 * Called from the GoogleApiClient callbacks and from the disable result, for every registered
	 * listener.
	 */
	public interface GGfitHelperEvent {
		void onGoogleApiClientConnected();

		void onGoogleApiClientConnectionFailed(ConnectionResult result);

		void onGoogleFitDisable();
	}

}
