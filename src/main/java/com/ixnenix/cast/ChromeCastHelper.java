/*
 * Manages one Cast connection for the app. It discovers routes that can run the configured
 * receiver application, connects a Google API client through MyMediaRouterCallback, launches or
 * rejoins the receiver application, and sends string messages over one custom channel. Session and
 * route ids read from preferences let reconnectSessionIfPossible rejoin an interrupted session,
 * moving mReconnectionStatus through STARTED or IN_PROGRESS to FINALIZE and back to INACTIVE.
 * setDevice is the hub: a device starts or resumes the client, and null tears everything down and
 * notifies listeners. init must run before any other instance method, because it creates the
 * router and the callback that every path uses.
 */
package com.ixnenix.cast;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the client's connection callbacks itself; init passes this instance three times to
 * MyMediaRouterCallback.
 */
public class ChromeCastHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	
	private static final String TAG = ChromeCastHelper.class.getCanonicalName();

	private String mAppId;
	private MediaRouter mMediaRouter;
    private MyMediaRouterCallback mMediaRouterCallback;
    /**
     * Created lazily by getInstance; the constructor is private, so all callers share this one
     * object.
     */
    private static ChromeCastHelper mInstance;
    
    /**
     * Namespace used by sendMessage and registered as the message receiver in attachDataChannels;
     * cleared on every teardown in setDevice(null).
     */
    private AChromeCastChannel mChromeCastChannel;
    /**
     * Session id of the launched or joined application, used by stopApplication; null after
     * teardown.
     */
    private String mSessionId;
	private Context mContext;

	/**
	 * Set by a client suspension or a NETWORK_ERROR failure. While set, teardown keeps the saved
	 * ids and askToRelease does nothing. onConnected and setDevice(null) clear it.
	 */
	private boolean mConnectionSuspended = false;
	/**
	 * Read during recovery, where both ids must be non-null. setDevice(null) erases both unless a
	 * connection is suspended.
	 */
	public static final String PREFS_KEY_SESSION_ID = "session-id";
	public static final String PREFS_KEY_ROUTE_ID = "route-id";
	
    /*
     *  Copy-on-write list so listeners can be removed while iterating.
     */
	private CopyOnWriteArrayList<ChromeCastHelperEvent> mListeners = new CopyOnWriteArrayList<ChromeCastHelper.ChromeCastHelperEvent>();
	// pour gérer les tentatives de reconnection
    protected AsyncTask<Void, Integer, Integer> mReconnectionTask;
    
	/**
	 * onError receives either a ConnectionResult error code or a suspension cause, so values from
	 * both sources share one parameter.
	 */
	public interface ChromeCastHelperEvent
	{
		public void onChromecastConnected(CastDevice device);
		public void onCastDisconnected();
		public void onRouteSelected();
		public void onRouteAdded();
		public void onVolumeChanged(double value);
		public void onError(int errorCode);
	}

	/**
	 * Tracks a session rejoin: STARTED while the saved route is not yet found, IN_PROGRESS while
	 * connecting and joining, FINALIZE after the saved route was reselected, and INACTIVE
	 * otherwise.
	 */
	private ReconnectionStatus mReconnectionStatus = ReconnectionStatus.INACTIVE;
	/**
	 * Consecutive send failures, shared by all messages; reset on any success or when the limit
	 * forces a disconnect.
	 */
	private int mMessageRetryCount = 0;
	/**
	 * Message and negative-button label for the reconnection progress dialog, both set in init.
	 */
	private CharSequence mReconnectionString;
	private CharSequence mCancelReconnectionString;
	/**
	 * Created in the constructor with no looper argument, so it posts to the looper of the thread
	 * that first calls getInstance; that thread needs a looper.
	 */
	private Handler mHandler;
	/**
	 * A message is attempted at most this many times before the connection is dropped.
	 */
	private static final int MESSAGE_RETRY_MAX = 3;
	/**
	 * Step used by setVolumeUp and setVolumeDown on the 0.0 to 1.0 volume scale.
	 */
	private static final double VOLUME_INCREMENT = 0.1f;
	/**
	 * Rebuilt on each onResume from mAppId, so only devices able to run that receiver application
	 * match.
	 */
	protected MediaRouteSelector mMediaRouteSelector;
	
	public enum ReconnectionStatus 
	{
	    STARTED, IN_PROGRESS, FINALIZE, INACTIVE
	}
	
	private ChromeCastHelper() 
	{

		GYMLog.d(TAG, "ChromeCastHelper ctr");
		mHandler = new Handler();
	}
	
	/**
	 * Must be called before any other instance method. It ends by registering the discovery
	 * callback, so scanning starts without a separate onResume call.
	 */
	public void init(Context ctx, String appId, CharSequence reconnectionString, CharSequence cancelReconnectionString)
	{
		GYMLog.d(TAG, "ChromeCastHelper init");
		mAppId = appId;
		
		mContext = ctx;

		mMediaRouter = MediaRouter.getInstance(mContext);
		
		mMediaRouterCallback =
                new MyMediaRouterCallback(ctx, this, this, this);

		mReconnectionString = reconnectionString;
		mCancelReconnectionString = cancelReconnectionString;

		onResume();
	}
	
	/**
	 * Singleton for this class
	 * @return the shared instance
	 */
	public static ChromeCastHelper getInstance() 
	{

		if (mInstance == null)
		{
			mInstance = new ChromeCastHelper();
		}

		return mInstance;
	}

	public void addChromeCastHelperListener(ChromeCastHelperEvent listener)
	{
		GYMLog.d(TAG, "addChromeCastHelperListener : " + listener);

		// The duplicate check means a listener registered twice is still notified once per event.
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void removeChromeCastHelperListener(ChromeCastHelperEvent listener)
	{
		GYMLog.d(TAG, "removeChromeCastHelperListener : " + listener);


		mListeners.remove(listener);
	}
	
	public void onResume() 
	{
			// Add Chromecast callbacks
			GYMLog.d(TAG, "onResume add callbacks");;

			// Paired with onPause. Each call rebuilds the selector and registers the callback with
			// active scanning, which keeps discovery running until onPause removes it.
			mMediaRouteSelector = new MediaRouteSelector.Builder()
	      		.addControlCategory(CastMediaControlIntent.categoryForCast(mAppId))
	      		.build();

			mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}
	
	public void onPause() 
	{
			// Remove Chromecast callbacks
			GYMLog.d(TAG, "onPause remove callbacks");;

			mMediaRouter.removeCallback(mMediaRouterCallback);
	}
	
	public void askToRelease() 
	{
		// Skipped while suspended, which leaves the suspended session for onConnected to recover.
		if (!mConnectionSuspended)
		{
			GYMLog.d(TAG, "askToRelease");;
	
			mHandler.postDelayed(mDisconnectionTimeoutRunnable, 5000);
			disconnect();
		}
	}
	
	/**
	 * Fallback disconnect posted on mHandler. Any disconnect call, notifyRouteSelected and
	 * onConnected all remove pending runs of it.
	 */
	private Runnable mDisconnectionTimeoutRunnable = new Runnable()
	{
		
		@Override
		public void run() 
		{
			GYMLog.d(TAG, "mDisconnectionTimeoutRunnable");
			disconnect();
		}
	};
	
	public void disconnect() 
	{
		// Removes any pending timeout run first, so a disconnect that already happened is not
		// repeated five seconds later.
		mHandler.removeCallbacks(mDisconnectionTimeoutRunnable);
		if (isChromecastConnected())
		{
			GYMLog.d(TAG, "disconnect");;
			// Stops the receiver application; setDevice(null) then clears prefs, detaches the
			// channel, drops the client and notifies listeners.
			Cast.CastApi.stopApplication(mMediaRouterCallback.getApiClient());
	  		setDevice(null);
	  		
		} 
	}
	
	public void sendMessage(final String message)
	{
		// Needs both a client and a channel. Every failure goes through onMessageFailed, which
		// resends the same text: a missing precondition, a thrown exception or an unsuccessful
		// async result.
		if (mMediaRouterCallback.getApiClient() != null && mChromeCastChannel != null)
		{
			try 
			{
				GYMLog.d(TAG, "sendMessage msg :" + message);
				Cast.CastApi.sendMessage(mMediaRouterCallback.getApiClient(), mChromeCastChannel.getNamespace(), message).setResultCallback(
						new ResultCallback<Status>() 
						{ 
							@Override
							public void onResult(Status result) 
							{
								if (!result.isSuccess()) 
								{
									GYMLog.d(TAG, "Sending message failed");
									onMessageFailed(message);
								}
								else
									mMessageRetryCount = 0;
							}
						}
						);
			} 
			catch (Exception e) 
			{
				GYMLog.d(TAG, "Exception while sending message", e);
				onMessageFailed(message);
			}
		} 
		else
		{
			GYMLog.d(TAG, "Can't send message, mChromeCastChannel : " + mChromeCastChannel + ", client : " + mMediaRouterCallback.getApiClient());
			onMessageFailed(message);
		}
	}
	private void onMessageFailed(final String message) 
	{
		// Example: with no channel each send fails at once. The count goes to 1 and 2 with a
		// resend each time, and the third failure reaches 3, posts a disconnect and resets to 0,
		// so the text is tried three times.
		mMessageRetryCount ++;
        if (mMessageRetryCount >= MESSAGE_RETRY_MAX)
        {
        	// Posted rather than called, so the disconnect runs on the Handler's thread after the
        	// current send or result callback returns.
        	mHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					disconnect();					
				}
			});
        	mMessageRetryCount = 0;
        }
        else // retry 
        {
        	GYMLog.d(TAG, "onMessageFailed retry");
        	sendMessage(message);
        }
	}
	
	public void setVolumeUp()
	{
		// The volume can be read only from a connected client.
		if (isChromecastConnected())
		{
			GoogleApiClient client = mMediaRouterCallback.getApiClient();
			// Volume can only be read from a connected client, hence the check above.
			double currentVolume = Cast.CastApi.getVolume(client);
			GYMLog.d(TAG, "setVolume up, currentVolume : " + currentVolume);
			if (currentVolume < 1.0)
			{
				try
				{
					// Example: a reading of 0.95 sets min(1.05, 1.0) = 1.0; a reading of 1.0 or
					// more sends nothing.
					Cast.CastApi.setVolume(client, Math.min(currentVolume + VOLUME_INCREMENT, 1.0));
				}
				catch (Exception e)
				{
					Log.d(TAG, "unable to set volume up");
				}
			}
		}
	}

	public void setVolumeDown()
	{
		// The volume can be read only from a connected client.
		if (isChromecastConnected())
		{
			GoogleApiClient client = mMediaRouterCallback.getApiClient();
			double currentVolume = Cast.CastApi.getVolume(client);
			GYMLog.d(TAG, "setVolume down, currentVolume : " + currentVolume);
			if (currentVolume > 0.0) 
			{
				try
				{
					// Example: a reading of 0.05 sets max(-0.05, 0.0) = 0.0; a reading of 0.0 or
					// less sends nothing.
					Cast.CastApi.setVolume(client, Math.max(currentVolume - VOLUME_INCREMENT, 0.0));
				}
				catch (Exception e)
				{
					Log.d(TAG, "unable to set volume down");
				}
			}
		}
	}

	public MediaRouteSelector getMediaRouteSelector() {
		return mMediaRouteSelector;
	}

	public boolean isChromecastConnected()
	{
		// Null-safe. It is false when init has not run, when no client exists, or when the client
		// is not connected, and it logs on every call.
		boolean result = (mMediaRouterCallback != null && mMediaRouterCallback.getApiClient() != null) ? mMediaRouterCallback.getApiClient().isConnected() : false;
		GYMLog.d(TAG, "isChromecastConnected : " + result);;
		return result;
	}
	
	public void setChromeCastChannel(AChromeCastChannel chromeCastChannel)
	{
		GYMLog.d(TAG, "setChromeCastChannel : " + chromeCastChannel);;
		// If already connected, the namespace is registered at once. Otherwise
		// onApplicationConnected registers it when a session starts. Registration errors are only
		// logged.
		mChromeCastChannel = chromeCastChannel;
		if (isChromecastConnected())
		{
			try 
			{
				attachDataChannels();
			} 
			catch (IllegalStateException e) 
			{
				GYMLog.d(TAG, "Failed to attach namespaces", e);
			} 
			catch (IOException e) 
			{
				GYMLog.d(TAG, "Failed to attach namespaces", e);
			}
		}
	}
	
	public void onRouteAdded()
	{
		// Fans out the route-added event to every current listener.
		for (ChromeCastHelperEvent event : mListeners)
		{
			event.onRouteAdded();
		}
	}
	
	/**
	 * Tries to rejoin the session saved in the preferences, optionally showing a progress dialog
	 * until the client connects or the timeout expires.
	 */
	public void reconnectSessionIfPossible(final Context ctx, final boolean showDialog, final int timeoutInSeconds)
	{
		// Nothing happens when a connected client already exists, or when the preferences lack
		// either id.
		if (!(mMediaRouterCallback != null && mMediaRouterCallback.getApiClient() != null && mMediaRouterCallback.getApiClient().isConnected()))
		{
			String routeId = Utils.getStringFromPreference(ctx, PREFS_KEY_ROUTE_ID);
			GYMLog.d(TAG, "reconnectSessionIfPossible, client not connected, saved routeId : " + routeId);
			if (canConsiderSessionRecovery(ctx))
			{
				List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
				GYMLog.d(TAG, "reconnectSessionIfPossible, possible routes : " + routes);
				// The saved route is looked up among the routes the router knows now. An unmatched
				// id, or an empty list, leaves theRoute null.
				MediaRouter.RouteInfo theRoute = null;
				if (routes != null && !routes.isEmpty())
				{
					for (MediaRouter.RouteInfo route : routes)
					{
						if (route.getId().equals(routeId))
						{
							theRoute = route;
							break;
						}
					}
				}
				GYMLog.d(TAG, "reconnectSessionIfPossible, found route : " + theRoute);
				if (theRoute != null)
				{
					// A known route is connected at once. Otherwise STARTED tells the polling task
					// below to keep waiting while no client exists.
					reconnectSessionIfPossibleInternal(theRoute);
				}
				else
				{
					mReconnectionStatus = ReconnectionStatus.STARTED;
				}
				// Polls about once a second for up to timeoutInSeconds. The task cancels itself
				// when the client connects. A cancelled AsyncTask runs onCancelled instead of
				// onPostExecute, so only a timeout or a lost client reaches the FAILED teardown.
				mReconnectionTask = new AsyncTask<Void, Integer, Integer>()
        		{
					// Only created when showDialog is true; onPostExecute sets it back to null.
					private ProgressDialog		dlg;
					private final int SUCCESS	= 1;
					private final int FAILED	= 2;
					
					@Override
					protected void onCancelled() 
					{
						if (dlg != null) 
						{
							dlg.dismiss();
						}
						super.onCancelled();
					}
			
					@Override
					protected void onPreExecute() 
					{
						if (showDialog)
						{
		            	
							dlg = new ProgressDialog(ctx);
							dlg.setMessage(mReconnectionString);
							dlg.setIndeterminate(true);
							dlg.setCancelable(true);
							dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface dialog)
								{ 
									// Back press or the cancel button drops the half-made
									// connection if a rejoin was under way, then resets the status
									// and stops polling.
									switch (mReconnectionStatus)
									{
									case STARTED:
									case IN_PROGRESS:
									case FINALIZE:
						                mReconnectionStatus = ReconnectionStatus.INACTIVE;
						                setDevice(null);
						                break;
									}
				                	mReconnectionStatus = ReconnectionStatus.INACTIVE;
					                if (dlg != null)
					                {
					                    dlg.dismiss();
					                }
					                mReconnectionTask.cancel(true);
								}
								
							});
							dlg.setButton(DialogInterface.BUTTON_NEGATIVE, mCancelReconnectionString, new DialogInterface.OnClickListener() 
							{

								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// dlg.cancel also invokes the cancel listener above, which
									// repeats this same reset; both steps give the same end state.
									switch (mReconnectionStatus)
									{
									case STARTED:
									case IN_PROGRESS:
									case FINALIZE:
						                mReconnectionStatus = ReconnectionStatus.INACTIVE;
						                setDevice(null);
						                break;
									}
					            
					                mReconnectionStatus = ReconnectionStatus.INACTIVE;
					                if (dlg != null)
					                {
					                    dlg.cancel();
					                }
					                mReconnectionTask.cancel(true);
								}
							});
							dlg.show();
						}
					}
			
					@Override
					protected Integer doInBackground(Void... arg0) 
					{

						// Example: timeoutInSeconds = 10 gives at most ten checks about a second
						// apart, then FAILED. A value of 0 or less returns FAILED at once.
						for (int i = 0; i < timeoutInSeconds; i++) 
            			{
							// After the self-cancel below, the next pass sees the flag, dismisses
							// the dialog and reports SUCCESS.
							if (!mReconnectionTask.isCancelled()) 
							{
								try
								{
									GoogleApiClient client = mMediaRouterCallback.getApiClient();
									// While the saved route is not yet discovered there is no client,
									// and the task waits; a client released since ends it.
									if (client == null && mReconnectionStatus != ReconnectionStatus.STARTED)
									{
										return FAILED;
									}
		                    		if (client != null && client.isConnected()) 
		                    		{
		                    			// cancel(true) may interrupt the sleep below; the empty
		                    			// catch absorbs that, and the next pass exits.
		                    			cancel(true);
		                    		}
		                    		Thread.sleep(1000);
								}
								catch (Exception e) {}
							} 
							else 
		                    {
		                        if (dlg != null) 
		                        {
		                            dlg.dismiss();
		                        }
		                        return SUCCESS;
		                    }
						}
						return FAILED;
					}
					
					@Override
					protected void onPostExecute(Integer result) 
	                {
						try
						{
							if (showDialog && dlg != null && dlg.isShowing())
								dlg.dismiss();
						}
						catch (IllegalArgumentException iae)
						{
							
						}
						catch (Exception ex)
						{
							
						}
						finally
						{
							dlg = null;
						}
			
	                    // A FAILED result ends the rejoin. setDevice(null) erases the saved ids
	                    // unless a connection is suspended.
	                    if (result != null && result == FAILED) 
	                    {
	                    	mReconnectionStatus = ReconnectionStatus.INACTIVE;
							setDevice(null);
						}
	                }
				};
				mReconnectionTask.execute();
			}
		}
		else
		{
			GYMLog.d(TAG, "reconnectSessionIfPossible, client is already connected !!");
		}		
	}
	
	private void cancelReconnectionTask()
	{
		GYMLog.d(TAG, "cancelling reconnection task");
		// Reached when the rejoin hits FINALIZE. Cancelling the task stops polling, and its
		// onCancelled dismisses the dialog.
		if (mReconnectionTask != null)
		{
			if (!mReconnectionTask.isCancelled())
			{
				mReconnectionTask.cancel(true);
			}
		}
	}
	
    /**
	 * Returns if and only if there is enough session-related information in the preferences to
	 * consider the recovery of the Cast application's prior state.
	 */
    private final boolean canConsiderSessionRecovery(Context ctx) 
    {
    	boolean result = true;
    	
        String sessionId = Utils.getStringFromPreference(ctx, PREFS_KEY_SESSION_ID);
        String routeId = Utils.getStringFromPreference(ctx, PREFS_KEY_ROUTE_ID);
        // Only null blocks recovery; an empty string still counts as a saved id.
        if ((sessionId == null) || (routeId == null)) 
        {
        	result = false;
            GYMLog.d(TAG, "canConsiderSessionRecovery, not enough data to reconnect, sessionId : " + sessionId + ", routeId : " + routeId);
        } 
        else 
        {
            GYMLog.d(TAG, "canConsiderSessionRecovery, found session info in the preferences, so proceed with an attempt to reconnect if possible");
        }
        
        return result;
    }
 
    private void reconnectSessionIfPossibleInternal(MediaRouter.RouteInfo info)
    {
    	if (!(mMediaRouterCallback != null && mMediaRouterCallback.getApiClient() != null && mMediaRouterCallback.getApiClient().isConnected())) 
        {
            String sessionId = Utils.getStringFromPreference(mContext, PREFS_KEY_SESSION_ID);
            String routeId = Utils.getStringFromPreference(mContext, PREFS_KEY_ROUTE_ID);
            GYMLog.d(TAG, "reconnectSessionIfPossibleInternal, retrieved from preferences: sessionId=" + sessionId + ", routeId=" + routeId);
            if ((sessionId != null) && (routeId != null)) 
            {
                // IN_PROGRESS is set before setDevice, so launchApplication joins the saved
                // session instead of launching a new one. If the route carries no device, the
                // status stays IN_PROGRESS with no client, and the polling task fails at its next
                // check.
                mReconnectionStatus = ReconnectionStatus.IN_PROGRESS;
                // Setting the device acquires the client again, so the interrupted session
                // can then be joined.
                CastDevice device = CastDevice.getFromBundle(info.getExtras());
                if (device != null) 
                {
                	GYMLog.d(TAG, "trying to acquire Cast Client for " + device);
                    setDevice(device);                   
                }
            }
        } else {
           GYMLog.d(TAG, "reconnectSessionIfPossibleInternal, aleady connected");
        }
    }

	private void setDevice(CastDevice device) 
    {
		// Single place where the connection changes. null tears down: the ids are erased unless
		// suspended, the flag is cleared, the channel is detached, the client is dropped and
		// listeners are told. A device creates a client or reconnects the existing one.
		mMediaRouterCallback.setDevice(device);

        if (mMediaRouterCallback.getSelectedDevice() == null) 
        {
        	if (!mConnectionSuspended)
        	{
        		GYMLog.d(TAG, "setDevice erase prefs");;
        		Utils.saveStringToPreference(mContext, PREFS_KEY_SESSION_ID, null);
        		Utils.saveStringToPreference(mContext, PREFS_KEY_ROUTE_ID, null);
        	}
        	mConnectionSuspended = false;
        	try 
            {
                // Must run before the channel is cleared and the client disconnected below,
                // because it needs both to unregister the namespace. Errors are ignored so
                // teardown always completes.
                detachDataChannels();
            } 
            catch (IllegalArgumentException e) 
            {
            } 
            catch (IOException e)
            {
            }
        	if (mMediaRouterCallback != null)
            {
        		mMediaRouterCallback.disconnect();
            }
           mSessionId = null;
            mChromeCastChannel = null;
           onDisconnected();
        } 
        else 
        {
        	if (mMediaRouterCallback.getApiClient() == null)
        	{
        		mMediaRouterCallback.createAndConnectClient();
        	}
        	else if (!mMediaRouterCallback.getApiClient().isConnected())
        	{
        		mMediaRouterCallback.getApiClient().connect();
            }
        }
    }

    private void onDisconnected() 
    {
        GYMLog.d(TAG, "onDisconnected() reached");
        if (mMediaRouterCallback != null)
        {
        	mMediaRouterCallback.resetMediaRouter();
        }


        for (ChromeCastHelperEvent event : mListeners)
        {
        	event.onCastDisconnected();
        }
    }
	
	public void notifyRouteSelected()
	{
		GYMLog.d(TAG, "notifyRouteSelected, mListeners : " + mListeners + ", mReconnectionStatus : " + mReconnectionStatus);
		// Clears every pending post on mHandler, including the disconnect timeout and any queued
		// retry disconnect.
		mHandler.removeCallbacksAndMessages(null);
		// FINALIZE means this selection is the rejoin's own reselect of the saved route from
		// onApplicationConnected, so it only ends the rejoin. Any other selection notifies
		// listeners and connects a fresh client.
		if (mReconnectionStatus == ReconnectionStatus.FINALIZE)
		{
			mReconnectionStatus = ReconnectionStatus.INACTIVE;
			cancelReconnectionTask();
		}
		else
		{
			for (ChromeCastHelperEvent event : mListeners)
			{
				event.onRouteSelected();
			}
			connectClient();
		}
	}
	
	public void notifyVolumeChanged(double value)
	{
		for (ChromeCastHelperEvent event : mListeners)
		{
			event.onVolumeChanged(value);
		}
	}
	
	private void connectClient()
	{
		if (mMediaRouterCallback != null)
		{
			mMediaRouterCallback.createAndConnectClient();
		}
	}
  
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		GYMLog.d(TAG, "onConnectionFailed() reached, error code: " + connectionResult.getErrorCode()+", reason: "+connectionResult.toString());
		
		if (connectionResult != null)
		{
			// NETWORK_ERROR marks the connection suspended, so the teardown below keeps the saved
			// ids for a later rejoin; setDevice then clears the flag.
			if (ConnectionResult.NETWORK_ERROR == connectionResult.getErrorCode())
			{
				Log.d(TAG, "onConnectionFailed NETWORK_ERROR");
				mConnectionSuspended = true;

			}
			
			for (ChromeCastHelperEvent event : mListeners)
			{
				event.onError(connectionResult.getErrorCode());
			}
		}
		setDevice(null);
		
		// Every failure ends with the router back on its default route.
		if(mMediaRouter != null){
			// reset route on something went wrong
			mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute()); 
		}
	}

	@Override
	public void onConnected(Bundle arg0) 
	{
		GYMLog.d(TAG, "onConnected");
		// Drops pending handler work such as the disconnect timeout, since the client is up again.
		mHandler.removeCallbacksAndMessages(null);
		// After a suspension, only the flag is cleared and nothing is relaunched. A connected
		// client requests status and launches or joins. Anything else abandons a pending rejoin.
		if (mConnectionSuspended)
		{

			GYMLog.d(TAG, "onConnected, connection was suspended");
			mConnectionSuspended = false;
			onConnectivityRecovered();
		}
		else if (mMediaRouterCallback != null && mMediaRouterCallback.getApiClient() != null && mMediaRouterCallback.getApiClient().isConnected())
    	{
			
			try
			{
				Cast.CastApi.requestStatus(mMediaRouterCallback.getApiClient());
		
				launchApplication();
			}
			catch (IllegalStateException ise)
			{
				GYMLog.d(TAG, "onConnected exception", ise);
			}
			catch (IOException ioe)
			{
				GYMLog.d(TAG, "onConnected exception", ioe);
			}
		} 
		else
		{
			GYMLog.d(TAG, "onConnected, not connected or NPE");
			if (mReconnectionStatus == ReconnectionStatus.IN_PROGRESS)
			{
				mReconnectionStatus = ReconnectionStatus.INACTIVE;
				
			}
		}
	}
	
	private void onConnectivityRecovered() 
	{
		Log.d(TAG, "onConnectivityRecovered");
	}

	private void launchApplication() 
	{
		// IN_PROGRESS joins the saved session id. Any other status launches mAppId, and the false
		// argument keeps an already running instance instead of relaunching it.
		if (!mMediaRouterCallback.getApiClient().isConnected()) 
		{
			GYMLog.d(TAG, "launchApplication, not connected ...");
			if (mReconnectionStatus == ReconnectionStatus.IN_PROGRESS) 
			{
				mReconnectionStatus = ReconnectionStatus.INACTIVE;
				return;
			}
		}
		
		if (mReconnectionStatus == ReconnectionStatus.IN_PROGRESS) 
		{
			GYMLog.d(TAG, "Attempting to join a previously interrupted session...");
			String sessionId = Utils.getStringFromPreference(mContext, PREFS_KEY_SESSION_ID);
			GYMLog.d(TAG, "sessionId :" + sessionId + ", joinApplication() -> start");
			Cast.CastApi.joinApplication(mMediaRouterCallback.getApiClient(), mAppId, sessionId).setResultCallback(
					new ResultCallback<Cast.ApplicationConnectionResult>() 
					{
						@Override
						public void onResult(Cast.ApplicationConnectionResult result) 
						{
							if (result.getStatus().isSuccess()) 
							{
								GYMLog.d(TAG, "joinApplication() -> success, sessionId : " + result.getSessionId());
								onApplicationConnected(result.getApplicationMetadata(), result.getApplicationStatus(), result.getSessionId(), result.getWasLaunched());
							} 
							else 
							{
								GYMLog.d(TAG, "joinApplication() -> failure");
								onApplicationConnectionFailed(result);
							}
						}
					});
		} 
		else 
		{
			GYMLog.d(TAG, "launchApplication() -> start");
			Cast.CastApi.launchApplication(mMediaRouterCallback.getApiClient(), mAppId, false).setResultCallback(
					new ResultCallback<Cast.ApplicationConnectionResult>() 
					{
						@Override
						public void onResult(Cast.ApplicationConnectionResult result) 
						{
							Status status = result.getStatus();
							if (status.isSuccess()) 
							{
								GYMLog.d(TAG, "launchApplication() -> success result, sessionId : " + result.getSessionId());
								onApplicationConnected(result.getApplicationMetadata(), result.getApplicationStatus(), result.getSessionId(), result.getWasLaunched());
							} 
							else 
							{
								GYMLog.d(TAG, "launchApplication() -> failure result");
								onApplicationConnectionFailed(result);
							}
						}
					});
		}
	}

	private void onApplicationConnected(ApplicationMetadata appMetadata, final String applicationStatus, String sessionId, boolean wasLaunched) 
    {

        // Persist the session ID of the in-progress session so that
        // it can later be queried for possible reconnection.
        Utils.saveStringToPreference(mContext, PREFS_KEY_SESSION_ID, sessionId);

        
        if (mReconnectionStatus == ReconnectionStatus.IN_PROGRESS) 
        {
        	Log.d(TAG, "onApplicationConnected, IN_PROGRESS");
        	List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
            if (routes != null) 
            {
                String routeId = Utils.getStringFromPreference(mContext, PREFS_KEY_ROUTE_ID);
                boolean found = false;
                for (MediaRouter.RouteInfo route : routes) 
                {
                	if (!route.getId().equals(routeId))
                		continue;
                	found = true;
                    GYMLog.d(TAG, "Found the correct route during reconnection attempt");
                    mReconnectionStatus = ReconnectionStatus.FINALIZE;
                    mMediaRouter.selectRoute(route);
                    break;
                }
                if (!found)
                {
                    GYMLog.d(TAG, "Did not find the correct route during reconnection attempt");
                    setDevice(null);
                    mReconnectionStatus = ReconnectionStatus.INACTIVE;
                    return;
                }
            }
        }
        try 
        {
            GYMLog.d(TAG, "register namespace");
            mSessionId = sessionId;
            // The channel must be registered before listeners hear of the connection, so messages
            // they send right away can be routed. A registration error skips the listener
            // notification.
            attachDataChannels();
            for (ChromeCastHelperEvent event : mListeners)
            {
            	event.onChromecastConnected(mMediaRouterCallback.getSelectedDevice());
            }
        } 
        catch (IllegalStateException e) 
        {
        	GYMLog.d(TAG, "Failed to attach namespaces", e);
        } 
        catch (IOException e) 
        {
        	GYMLog.d(TAG, "Failed to attach namespaces", e);
        }
    }

	/**
	 * Any launch or join failure tears the whole connection down through setDevice(null).
	 */
	private void onApplicationConnectionFailed(Cast.ApplicationConnectionResult result) 
	{
		GYMLog.d(TAG, "onApplicationConnectionFailed, errorCode : " + result.getStatus().getStatusCode() + ", result : " + result);
		setDevice(null);
	}

	/**
	 * Without a channel nothing is registered, and sendMessage then fails its precondition until
	 * setChromeCastChannel supplies one.
	 */
	private void attachDataChannels() throws IllegalStateException, IOException 
    {
        if (mChromeCastChannel != null) 
        {
        	GYMLog.d(TAG, "attachDataChannels mChromeCastChannel : " + mChromeCastChannel);;
          
        	Cast.CastApi.setMessageReceivedCallbacks(mMediaRouterCallback.getApiClient(), mChromeCastChannel.getNamespace(), mChromeCastChannel);
        } 
        else 
        {
        	GYMLog.d(TAG, "can't attachDataChannels");
        }
    }


	@Override
	public void onConnectionSuspended(int cause) 
	{
        // The suspension is flagged only once. Repeated calls before recovery or teardown are
        // ignored, so listeners get a single onError carrying the cause.
        if (!mConnectionSuspended) 
        {
        	mConnectionSuspended = true;
        	if (GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST == cause)
        	{
        		GYMLog.d(TAG, "onConnectionSuspended CAUSE_NETWORK_LOST");
        	}
        	else if (GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED == cause)
        	{
        		GYMLog.d(TAG, "onConnectionSuspended CAUSE_SERVICE_DISCONNECTED");
        	}
        	else
        	{
        		GYMLog.d(TAG, "onConnectionSuspended cause : " + cause);
        	}

        	for (ChromeCastHelperEvent event : mListeners)
        	{
        		event.onError(cause);
        	}

        }
	}
	
	/**
	 * Stops by session id, unlike disconnect. The result is only logged, and local state and
	 * listeners are left as they are.
	 */
	public void stopApplication() throws IllegalStateException, IOException
	{
		Cast.CastApi.stopApplication(mMediaRouterCallback.getApiClient(), mSessionId).setResultCallback(new ResultCallback<Status>() 
		{
			@Override
			public void onResult(Status result) 
			{
				if (!result.isSuccess()) 
				{
					GYMLog.d(TAG, "stopApplication -> onResult: stopping application failed");
					
				}
				else
				{
					GYMLog.d(TAG, "stopApplication -> onResult Stopped application successfully");
				}
			}
		});
	}

	private void detachDataChannels() throws IllegalArgumentException, IOException 
	{

		GYMLog.d(TAG, "detachDataChannels");;

		// Unregisters only when a channel, a callback and a client all exist; otherwise it does
		// nothing.
		if (mChromeCastChannel != null)
		{
			if (mMediaRouterCallback != null)
			{
				if (mMediaRouterCallback.getApiClient() != null)
				{
					Cast.CastApi.removeMessageReceivedCallbacks(mMediaRouterCallback.getApiClient(), mChromeCastChannel.getNamespace());
				}
			}
		}
	}
}
