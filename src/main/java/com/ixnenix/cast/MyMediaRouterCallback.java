/*
 * Tracks the cast route picked through MediaRouter, builds and connects a GoogleApiClient for the
 * chosen device, and passes route and receiver events on to ChromeCastHelper. onRouteSelected
 * records the router, route and device and saves the route id as a preference.
 * createAndConnectClient builds its options from mSelectedDevice, so it must run after a device
 * has been set. disconnect drops the client, goes back to the default route if this route is still
 * selected, and clears the device state.
 */
package com.ixnenix.cast;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.GoogleApiClient;

public class MyMediaRouterCallback extends MediaRouter.Callback {
	
	private static final String TAG = MyMediaRouterCallback.class.getCanonicalName();
	private CastDevice mSelectedDevice = null;
	private String mDeviceName = null;
	private Context mContext;
	private GoogleApiClient mApiClient = null;
	private MediaRouter.RouteInfo mRoute = null;
	private MediaRouter mRouter = null;
	/**
	 * The first onVolumeChanged after construction or after resetMediaRouter is dropped; only
	 * later ones reach the helper.
	 */
	private boolean mIsFirstVolumeCallback = true;
	private Cast.Listener mCastClientListener;
	private ChromeCastHelper mHelper;

	private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
	private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener;


	public MyMediaRouterCallback(
			Context context,
			GoogleApiClient.ConnectionCallbacks connectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener connectionFailedListener,
			ChromeCastHelper helper) {
		mContext = context;
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListener = connectionFailedListener;
		mHelper = helper;
		mCastClientListener = new Cast.Listener() {

			@Override
			public void onApplicationDisconnected(int errorCode) {
				// The receiver application is gone: the helper releases the device (client, route,
				// saved session) and tells its listeners, so playback goes back to the phone.
				mHelper.disconnect();
				GYMLog.e(TAG, "onApplicationDisconnected");
			}

			@Override
			public void onApplicationStatusChanged() {
				if (mApiClient != null && mApiClient.isConnected()) {
					GYMLog.d(TAG, "onApplicationStatusChanged, status : " + Cast.CastApi.getApplicationStatus(mApiClient));
				}
			}

			@Override
			public void onVolumeChanged() {
				if (mApiClient != null && mApiClient.isConnected()) {
					if (mIsFirstVolumeCallback) {
						mIsFirstVolumeCallback = false;
					} else {
						// This value is only logged; the helper is given a fresh getVolume
						// reading.
						double volume = Cast.CastApi.getVolume(mApiClient);
						GYMLog.d(TAG, "onVolumeChanged, volume : " + volume);
						if (mHelper != null) {
							mHelper.notifyVolumeChanged(Cast.CastApi.getVolume(mApiClient));
						}
					}
				}
			}
		};
	}

	public MediaRouter.RouteInfo getRoute() {
		return mRoute;
	}
	/**
	 * Re-arms the skip of the next first volume callback.
	 */
	public void resetMediaRouter() {
		mIsFirstVolumeCallback = true;
	}
	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public CastDevice getSelectedDevice() {
		return mSelectedDevice;
	}

	public void setDevice(CastDevice v) {
		mSelectedDevice = v;
		// The name follows the device, so a null device also clears the name.
		mDeviceName = mSelectedDevice != null ? v.getFriendlyName() : null;
	}

	public String getDeviceName() {
		return mDeviceName;
	}
	
    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
        mRouter = router;
        setDevice(CastDevice.getFromBundle(info.getExtras()));
        String routeId = info.getId();
        mRoute = info;
        GYMLog.d(TAG, "onRouteSelected routeId : " + routeId + ", name : " + info.getName());
        // The route id is stored under the "route-id" preference key before the helper is
        // notified.
        Utils.saveStringToPreference(mContext, "route-id", routeId);
        mHelper.notifyRouteSelected();
    }
    
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
        GYMLog.d(TAG, "onRouteUnselected");
        // No local state is cleared here; releasing is left to the helper.
        mHelper.askToRelease();        
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
    	super.onRouteAdded(router, route);
    	GYMLog.d(TAG, "onRouteAdded : " + route);
    	mHelper.onRouteAdded();
    }

	/**
	 * The connection result arrives later through the callbacks given to the constructor, not as a
	 * return value.
	 */
	public void createAndConnectClient() {
		GYMLog.d(TAG, "createAndConnectClient");
		Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastClientListener);
		mApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(Cast.API, apiOptionsBuilder.build())
				.addConnectionCallbacks(mConnectionCallbacks)
				.addOnConnectionFailedListener(mConnectionFailedListener)
				.build();
		// connect is asynchronous: onConnected or onConnectionFailed fires on the registered
		// callbacks.
		mApiClient.connect();
	}

	public void disconnect() {
    	if ((mApiClient != null) && (mApiClient.isConnected())){
    		GYMLog.d(TAG, "disconnectClient");
    		mApiClient.disconnect();
    	}
    	// mRouter is set in onRouteSelected together with mRoute. Selecting the default route
    	// moves output off the cast route.
    	if ((mRoute != null) && (mRoute.isSelected())) {
    		mRouter.getDefaultRoute().select();
    	}
    	// These fields are cleared whether or not the client was connected; mRoute is kept, so
    	// getRoute still returns the last route.
    	mApiClient = null;
    	mSelectedDevice = null;
    	mDeviceName = null;
    	mRouter = null;
    }

}
