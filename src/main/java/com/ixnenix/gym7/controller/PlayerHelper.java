/*
 * Wraps the player service behind one lazily created instance. It starts and binds the service,
 * registers itself as the service's listener, and passes each player event on to its own
 * listeners, updating a session tracker on session and exercise transitions first. Calls made
 * before the service is bound are wrapped in Runnables and queued, and the first such call starts
 * the bind; the queue runs once the connection arrives. init must come first, because it stores
 * the Context that every bind and command intent uses. Getters return fixed fallbacks until
 * connected.
 */
package com.ixnenix.gym7.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixnenix.gym7.utils.SessionTracker;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.service.CommandSenderHelper;
import com.ixnenix.playerservice.module.service.PlayerService;
import com.ixnenix.playerservice.module.service.PlayerService.PlayerServiceEvent;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper to work with PlayerService.<br/>
 * It handles bind/start of the service. One of the feature is to put into
 * todo list actions to execute when service will be bonded and to stock in a
 * current state parameters given to PlayerService.
 * 
 */
public class PlayerHelper implements
		PlayerService.PlayerServiceEvent {
	private static final String TAG = PlayerHelper.class.getCanonicalName();
	/**
	 * Set only by the connection callback and cleared by a disconnect or onKilled; every getter
	 * and command branches on it to choose between calling the service directly and queueing.
	 */
	private boolean isPlayerServiceConnected = false;
	/**
	 * Guards connectToPlayerService so that several calls queued before the bind completes start
	 * and bind the service only once.
	 */
	private boolean isPlayerServiceConnecting = false;
	private static PlayerHelper mInstance;
	private PlayerService mPlayerService = null;

	/**
	 * A copy-on-write list lets a listener remove itself while an event is being fanned out, as
	 * UIandVoiceHelper does from inside onKilled, without breaking the loop that is running.
	 */
	private CopyOnWriteArrayList<PlayerService.PlayerServiceEvent> mListeners;
	/**
	 * Actions queued while disconnected, run in insertion order and then cleared in
	 * onServiceConnected.
	 */
	private List<Runnable> mActionToExecuteWhenBinded;
	private UIandVoiceHelper mUIVoiceHelper;
	private SessionTracker mSessionTracker;
	/**
	 * Last session handed to setSession; the playback commands below only queue themselves while
	 * disconnected when this is non-null, and are otherwise dropped.
	 */
	private ExerciseContainer mContainer;
	private CommandSenderHelper mCommandSender;

	private Context mContext;

	private PlayerHelper() {
		mListeners = new CopyOnWriteArrayList<PlayerService.PlayerServiceEvent>();
		mActionToExecuteWhenBinded = new ArrayList<Runnable>();
		GYMLog.d(TAG, "ctr");
		mCommandSender = new CommandSenderHelper();
	}

	/**
	 * Adding an already registered listener is ignored, so calling init again on UIandVoiceHelper
	 * does not make it receive each event twice.
	 */
	public void addListener(PlayerServiceEvent listener) {
		GYMLog.d(TAG, "addListener listener");
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(PlayerServiceEvent listener) {
		GYMLog.d(TAG, "removeListener listener : " + listener);
		mListeners.remove(listener);
	}

	public static PlayerHelper getInstance() {
		GYMLog.d(TAG, "getInstance");
		if (mInstance == null) {
			mInstance = new PlayerHelper();
		}
		return mInstance;
	}

	/**
	 * mContext is stored before setMusicHelper and setSession because, while disconnected, both
	 * call connectToPlayerService(mContext). Their queued actions run in this order once bound:
	 * music helper first, then session. The UI and voice helper and the tracker are created once
	 * and re-initialised on each call.
	 */
	public void init(Context context, ExerciseContainer session,
			final AMusicLoginHelper helper) {
		GYMLog.d(TAG, "init");
		mContext = context;
		setMusicHelper(helper);
		setSession(session);
		if( mUIVoiceHelper == null ){
			mUIVoiceHelper = new UIandVoiceHelper( context.getApplicationContext() );
		}
		mUIVoiceHelper.init();

		if (mSessionTracker == null) {
			mSessionTracker = new SessionTracker();
		}
		mSessionTracker.init(mContext);
	}

	/**
	 * When the bind succeeds, this marks the helper connected, runs every queued action and then
	 * unbinds. The service was also started with startService, and the mPlayerService reference
	 * and the connected flag are kept after the unbind.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			GYMLog.d(TAG, "onServiceConnected");

			PlayerService.PlayerServiceBinder binder = (PlayerService.PlayerServiceBinder) service;
			mPlayerService = binder.getService();
			isPlayerServiceConnected = true;
			isPlayerServiceConnecting = false;
			// Makes this helper the service's listener, so every player event reaches the
			// listeners through the fan-out methods below.
			mPlayerService.setListener(PlayerHelper.this);
			// The connected flag is set before this loop, so a queued command that calls its own
			// method again (prevExercise, setRepeat and so on) takes the direct path instead of
			// adding to the list being iterated.
			List<Runnable> toExecute = Collections
					.unmodifiableList(mActionToExecuteWhenBinded);
			for (Runnable action : toExecute) {
				action.run();
			}
			mActionToExecuteWhenBinded.clear();
			GYMLog.d(TAG, "unbindService");
			try {
				mContext.unbindService(mServiceConnection);
			} catch (Exception e) {
				GYMLog.e(TAG, "unbindService exception", e);
			}
			GYMLog.d(TAG, "onServiceConnected END");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			GYMLog.d(TAG, "onServiceDisconnected");
			isPlayerServiceConnected = false;
			isPlayerServiceConnecting = false;
		}
	};

	/**
	 * Both startService and bindService are issued: the start keeps the service running past the
	 * unbind in onServiceConnected, and BIND_AUTO_CREATE creates it if needed.
	 */
	private void connectToPlayerService(Context context) {
		if (!isPlayerServiceConnecting) {
			GYMLog.d(TAG, "connectToPlayerService");
			isPlayerServiceConnecting = true;
			Intent service = new Intent(context, PlayerService.class);
			context.startService(service);
			context.bindService(service, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Hands the music login helper to the service now, or defers it until bound. Unlike the
	 * playback commands, it queues even when no session has been set.
	 */
	private void setMusicHelper(final AMusicLoginHelper helper) {
		GYMLog.d(TAG, "setMusicHelper, isPlayerServiceConnected : "
				+ isPlayerServiceConnected);
		if (isPlayerServiceConnected) {
			mPlayerService.setMusicServiceHelper(helper);
		} else {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					mPlayerService.setMusicServiceHelper(helper);
				}
			});
			connectToPlayerService(mContext);
		}
	}

	public void addUIHelper(UIandVoiceHelper.UIandVoiceHelperEvent listener) {
		mUIVoiceHelper.addListener(listener);
	}

	public void removeUIHelper() {
		mUIVoiceHelper.removeListener();
	}

	/**
	 * The container is remembered locally before the service is reached, which enables the
	 * deferred playback commands even while the bind is still pending.
	 */
	public void setSession(final ExerciseContainer container) {
		GYMLog.d(TAG, "setSession, isPlayerServiceConnected : "
				+ isPlayerServiceConnected);
		mContainer = container;
		if (isPlayerServiceConnected) {
			mPlayerService.setSelectedSession(container);
		} else {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					mPlayerService.setSelectedSession(container);
				}
			});
			connectToPlayerService(mContext);
		}
	}

	@Override
	public void onSessionChanged(ExerciseContainer oldSession,
			ExerciseContainer newSession) {
		GYMLog.d(TAG, "onSessionChanged");
		// The tracker is updated before the listeners run, so a listener that queries session
		// state sees the new session already recorded.
		mSessionTracker.sessionChanged(newSession);

		for (PlayerServiceEvent listener : mListeners) {
			listener.onSessionChanged(oldSession, newSession);
		}
	}

	@Override
	public void onSessionStopped(ExerciseContainer session) {
		GYMLog.d(TAG, "onSessionStopped");
		mSessionTracker.sessionStopped();

		for (PlayerServiceEvent listener : mListeners) {
			listener.onSessionStopped(session);
		}
	}

	/**
	 * Defers the chromecast rejoin call like setSession, queueing it whenever disconnected without
	 * checking for a session.
	 */
	public void onPreviouslyChromecastSessionInterruptedJoin() {
		if (isPlayerServiceConnected) {
			mPlayerService.onPreviouslyChromecastSessionInterruptedJoin();
		} else {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					mPlayerService
							.onPreviouslyChromecastSessionInterruptedJoin();
				}
			});
			connectToPlayerService(mContext);
		}
	}

	// GETTER

	public IExercise getCurrentExercise() {
		// Without a connection these getters return fallbacks rather than touching the service:
		// null exercise and session, -1 for time and position.
		return isPlayerServiceConnected ? mPlayerService.getCurrentExercise()
				: null;
	}

	public ExerciseContainer getCurrentSession() {
		return isPlayerServiceConnected ? mPlayerService.getCurrentSession()
				: null;
	}

	public long getCurrentTime() {
		return isPlayerServiceConnected ? mPlayerService.getCurrentTime() : -1;
	}

	public int getCurrentPositionInSession() {
		return isPlayerServiceConnected ? mPlayerService
				.getCurrentPositionInSession() : -1;
	}

	// COMMANDS

	public void prevExercise() {
		// Commands go to the service as intents built by the command sender, not as direct method
		// calls. While disconnected with a session set, the Runnable re-calls this method after
		// binding; with no session the call does nothing. Example: setSession(s) and then
		// prevExercise() before the bind leaves two queued actions, which run as
		// setSelectedSession(s) and then the prev intent.
		if (isPlayerServiceConnected) {
			mContext.startService(mCommandSender.getPrevCommandIntent(mContext));
		} else if (mContainer != null) {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					prevExercise();
				}
			});
			connectToPlayerService(mContext);
		}
	}

	public void nextExercise() {
		if (isPlayerServiceConnected) {
			mContext.startService(mCommandSender.getNextCommandIntent(mContext));
		} else if (mContainer != null) {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					nextExercise();
				}
			});
			connectToPlayerService(mContext);
		}
	}

	public void togglePlayPause() {
		if (isPlayerServiceConnected) {
			mContext.startService(mCommandSender
					.getTogglePlaybackCommandIntent(mContext));
		} else if (mContainer != null) {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					togglePlayPause();
				}
			});
			connectToPlayerService(mContext);
		}
	}

	public void stopExercise() {
		if (isPlayerServiceConnected) {
			mContext.startService(mCommandSender.getStopCommandIntent(mContext));
		} else if (mContainer != null) {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					stopExercise();
				}
			});
			connectToPlayerService(mContext);
		}
	}

	/**
	 * Unlike the four commands above, this is a direct service call when connected, though it
	 * queues the same way.
	 */
	public void setRepeat(final int repeat) {
		if (isPlayerServiceConnected) {
			mPlayerService.setRepeat(repeat);
		} else if (mContainer != null) {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					setRepeat(repeat);
				}
			});
			connectToPlayerService(mContext);
		}
	}

	public int getRepeatTime() {
		// While disconnected, reports 0 repeats.
		return isPlayerServiceConnected ? mPlayerService.getRepeat() : 0;
	}

	public void setIsMusicAllowed(final boolean isMusicAllowed) {
		if (isPlayerServiceConnected) {
			mPlayerService.setIsMusicAllowed(isMusicAllowed);
		} else if (mContainer != null) {
			mActionToExecuteWhenBinded.add(new Runnable() {

				@Override
				public void run() {
					setIsMusicAllowed(isMusicAllowed);
				}
			});
			connectToPlayerService(mContext);
		}
	}

	public boolean isMusicAllowed() {
		// While disconnected, music counts as allowed.
		return isPlayerServiceConnected ? mPlayerService.isMusicAllowed()
				: true;
	}

	public void setIsVoiceAllowed(boolean isVoiceAllowed) {
		// The voice flag lives in UIandVoiceHelper, not the service, so it applies without a
		// connection.
		mUIVoiceHelper.setIsVoiceAllowed(isVoiceAllowed);
	}

	public boolean isVoiceAllowed() {
		return mUIVoiceHelper.isVoiceAllowed();
	}
	
	public boolean isPreparing(){
		return isPlayerServiceConnected ? mPlayerService.isPreparing() : false;
	}

	public void setVolumeUp() {
		// Volume changes are dropped while disconnected rather than queued.
		if (isPlayerServiceConnected) {
			mPlayerService.setVolumeUp();
		}
	}

	public void setVolumeDown() {
		if (isPlayerServiceConnected) {
			mPlayerService.setVolumeDown();
		}
	}

	// EVENTS

	@Override
	public void onStartExercise(IExercise exercise, int position) {
		GYMLog.d(TAG, "onStartExercise");
		// Player event handlers: the tracker is told about start, pause and resume before the
		// listeners; stop, update, select and prepare events go only to the listeners.
		mSessionTracker.startExercise();
		for (PlayerServiceEvent listener : mListeners) {
			listener.onStartExercise(exercise, position);
		}
	}

	@Override
	public void onPauseExercise(IExercise exercise, long time) {
		GYMLog.d(TAG, "onPauseExercise");
		mSessionTracker.pauseExercise();
		for (PlayerServiceEvent listener : mListeners) {
			listener.onPauseExercise(exercise, time);
		}
	}

	@Override
	public void onResumeExercise(IExercise exercise, long time) {
		GYMLog.d(TAG, "onResumeExercise");
		mSessionTracker.resumeExercise();
		for (PlayerServiceEvent listener : mListeners) {
			listener.onResumeExercise(exercise, time);
		}
	}

	@Override
	public void onStopExercise(IExercise exercise, long time) {
		GYMLog.d(TAG, "onStopExercise");
		for (PlayerServiceEvent listener : mListeners) {
			listener.onStopExercise(exercise, time);
		}
	}

	@Override
	public void onUpdateExercise(IExercise exercise, long currentTime) {
		GYMLog.d(TAG, "onUpdateExercise");
		for (PlayerServiceEvent listener : mListeners) {
			listener.onUpdateExercise(exercise, currentTime);
		}
	}

	@Override
	public void onSelectExercise(IExercise exo, int position,
			int totalExercisesCount) {
		GYMLog.d(TAG, "onSelectExercise");
		for (PlayerServiceEvent listener : mListeners) {
			listener.onSelectExercise(exo, position, totalExercisesCount);
		}
	}

	@Override
	public void onStartPrepare(int position) {
		GYMLog.d(TAG, "onStartPrepare");
		for (PlayerServiceEvent listener : mListeners) {
			listener.onStartPrepare(position);
		}
	}

	@Override
	public void onUpdatePrepare(IExercise exo, long currentTime) {
		GYMLog.d(TAG, "onUpdatePrepare");
		for (PlayerServiceEvent listener : mListeners) {
			listener.onUpdatePrepare(exo, currentTime);
		}
	}

	@Override
	public void onKilled() {
		GYMLog.d(TAG, "onKilled");
		// The connected flag is cleared so later calls queue again and rebind. The tracker is
		// destroyed before the listeners run, and UIandVoiceHelper removes itself during this
		// loop.
		isPlayerServiceConnected = false;
		mSessionTracker.destroy();
		for (PlayerServiceEvent listener : mListeners) {
			listener.onKilled();
		}
	}

	@Override
	public void onError(int errorCode) {
		GYMLog.d(TAG, "onError, errorCode : " + errorCode);
		for (PlayerServiceEvent listener : mListeners) {
			listener.onError(errorCode);
		}
	}
	
	@Override
	public void onLoadingStateChanged(boolean isLoading, String explanation){
		GYMLog.d(TAG, "onLoadingStateChanged");
		for (PlayerServiceEvent listener : mListeners) {
			listener.onLoadingStateChanged(isLoading, explanation);
		}
	}

	@Override
	public void requestMusicServiceConnection(AMusicLoginHelper helper) {
		GYMLog.d(TAG, "requestMusicServiceConnection");
		for (PlayerServiceEvent listener : mListeners) {
			listener.requestMusicServiceConnection(helper);
		}
	}

}
