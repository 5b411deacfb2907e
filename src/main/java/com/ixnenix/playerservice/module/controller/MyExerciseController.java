/*
 * Runs a timed workout over the exercise list on one Handler, which drives two one-second tick
 * runnables. The first counts a 10-second preparation and the second counts the current exercise's
 * duration. Stopped toggles into preparation, preparation runs into the exercise, and an exercise
 * that reaches its duration advances and prepares the next one until the repeat total is reached.
 * Each step is reported with the same callback to both the listener and the PlayerController,
 * which plays the music and sound cues. The play state, the isPreparing flag, positions, repeat
 * counts and the two time counters are inherited from AController and shared by these methods.
 */
package com.ixnenix.playerservice.module.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.R;
import com.ixnenix.playerservice.module.chromecast.AController;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.model.Track;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.util.List;

public class MyExerciseController extends AController implements PlayerController.PlayerControllerEvent {
	private final static String TAG = MyExerciseController.class.getCanonicalName();

	/**
	 * Tick periods in milliseconds. Elapsed time is measured from the wall clock, so these set how
	 * often the time advances and is reported, not how much each tick adds.
	 */
	private final static int PREPARE_REFRESH = 1000;
	private final static int REFRESH = 1000;

	private Context mContext;
	private PlayerController mPlayerController;

	private Handler mTimeHandler = new Handler();

	/**
	 * Wall-clock time of the last exercise tick, or of the start or resume that posted the
	 * runnable; each tick adds the whole seconds since then.
	 */
	private long mPreviousSystemTime = 0;
	/**
	 * These flags make the ending cue fire once per exercise and once per preparation;
	 * startExercise and prepareExercise reset them.
	 */
	private boolean mOnExerciseEndingCalled = false;
	private boolean mOnPrepareExerciseEndingCalled = false;

	public MyExerciseController(Context context, List<IExercise> list, AControllerListener listener, AMusicLoginHelper loginHelper) {
		super(context, list, listener, loginHelper);
		mContext = context;
		// The player gets this object both as the controller, whose position, play state and music
		// permission it reads, and as its state listener.
		mPlayerController = new PlayerController(context, this, this);
	}


	@Override
	public void selectExercise(int pos) {
		GYMLog.d(TAG, "selectExercise, pos : "+pos);
		// The position is set before getCurrentExercise so both receivers see the new exercise;
		// PlayerController releases its song player on this call.
		setCurrentPosition(pos);
		IExercise exo =  getCurrentExercise();
		getListener().onSelectExercise(exo, getCurrentPosition(), getTotalStepCount());
		mPlayerController.onSelectExercise(exo, getCurrentPosition(), getTotalStepCount());
	}


	@Override
	public void prevExercise(boolean force) {
		GYMLog.d(TAG, "prevExercise, force : "+force);
		// At position 0 nothing happens, not even a stop: there is no backward wrap to the last
		// exercise.
		if (getCurrentPosition() - 1 >= 0) {
			stopExercise();
			setCurrentPosition(getCurrentPosition() - 1);
			selectExercise(getCurrentPosition());
			if (force) {
				// A forced move skips the preparation countdown and starts the exercise at once.
				startExercise();
			}
		}
	}


	@Override
	public void nextExercise(boolean force) {
		GYMLog.d(TAG, "nextExercise, force : "+force);
		boolean endOfList = false;
		if (force) {
			if (getRepeatCount() >= getRepeatTotal()) {
				// we are on last repetition of list:
				// increase the total of repetitions to reach
				setRepeatTotal(getRepeatTotal() + 1);
			}
		}
		stopExercise();
		// Past the last exercise the position wraps to 0 and one more round is counted: with 4
		// exercises, position 3 and repeat 1 become position 0 and repeat 2.
		if (getCurrentPosition() + 1 < getExercises().size()) {
			setCurrentPosition(getCurrentPosition() + 1);
		}
		else {
			setCurrentPosition(0);
			setRepeat(getRepeatCount() + 1);
			endOfList = true;
		}
		selectExercise(getCurrentPosition());
		// End of list is reported only on an unforced wrap; a forced one goes straight on into the
		// new round's first exercise.
		if (force) {
			startExercise();
		}
		else if (endOfList){
			endOfList();
		}
	}

	@Override
	public void togglePlayPause() {
		GYMLog.d(TAG, "togglePlayPause, mPlaystate : "+mPlaystate);
		if (mPlaystate == PLAYSTATE_STOP) { // stopped
			if (!(getRepeatCount() < getRepeatTotal())) {
				// last repetition reached: increase the total so a new round can start
				setRepeatTotal(getRepeatTotal() + 1);
			}
			prepareExercise();
		}
		else if (mPlaystate == PLAYSTATE_PLAY || mPlaystate == PLAYSTATE_PREPARING) { // playing or preparing
			pauseExercise();
		}
		else if (mPlaystate == PLAYSTATE_PAUSE){ // paused
			resumeExercise();
		}
	}

	@Override
	public void stopExercise() {
		GYMLog.d(TAG, "stopExercise");
		mPlaystate = PLAYSTATE_STOP;
		// Removing every callback cancels whichever of the two tick runnables is pending.
		mTimeHandler.removeCallbacksAndMessages(null);
		getListener().onStopExercise(getCurrentExercise(), getCurrentTime());
		mPlayerController.onStopExercise(getCurrentExercise(), getCurrentTime());
	}



	@Override
	public void setVolumeUp() {

	}

	@Override
	public void setVolumeDown() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPlaystate = PLAYSTATE_STOP;
		setExoCurrentTime(0);
		// Clears pending ticks before the player is dropped, so no runnable reaches
		// mPlayerController after it is set to null.
		mTimeHandler.removeCallbacksAndMessages(null);
		getListener().onStopExercise(getCurrentExercise(), 0 );
		mPlayerController.onDestroy();
		mPlayerController = null;
	}

	@Override
	public void onMusicPermissionChanged() {
		mPlayerController.onMusicPermissionChanged(isMusicAllowed());
	}

	private long mPrepareExoPreviousTime;

	private Runnable mTimeRefreshRunnable = new Runnable() {
		@Override
		public void run() {

			// Only whole seconds are added: a tick 1003 ms after the previous one adds 1, and the
			// leftover 3 ms are not carried over.
			long deltaTimeInMs = System.currentTimeMillis() - mPreviousSystemTime;
			mPreviousSystemTime = System.currentTimeMillis();
			long timeUntilNow = getExoCurrentTime() + deltaTimeInMs / 1000;
			GYMLog.d(TAG, "mTimeRefreshRunnable, exoTime : "+timeUntilNow);
			setExoCurrentTime(timeUntilNow);
			getListener().onUpdateExercise(getCurrentExercise(), getExoCurrentTime());
			mPlayerController.onUpdateExercise(getCurrentExercise(), getExoCurrentTime());
			IExercise currentExo = getCurrentExercise();

			// With a 30-second exercise the cue fires once at 29 and ticking goes on, and the tick
			// that reaches 30 advances. This branch is tested first, so even a jump past the
			// duration plays the cue one tick before moving on.
			if (!mOnExerciseEndingCalled && getExoCurrentTime() >= currentExo.getDurationSec() - 1) {
				mOnExerciseEndingCalled = true;
				mPlayerController.onExerciseEnding();
				mTimeHandler.postDelayed(mTimeRefreshRunnable, REFRESH);
			}
			else if (getExoCurrentTime() >= currentExo.getDurationSec()){
				// nextExercise(false) stops, advances and reports end of list on a wrap.
				// prepareExercise then starts the next countdown unless the repeat total is
				// reached, in which case the controller stays stopped at position 0.
				nextExercise(false);
				prepareExercise();
			}
			else {
				mTimeHandler.postDelayed(mTimeRefreshRunnable, REFRESH);
			}
		}
	};

	private Runnable mPrepareExoRunnable = new Runnable() {
		@Override
		public void run() {

			long deltaTimeInMs = System.currentTimeMillis() - mPrepareExoPreviousTime;
			mPrepareExoPreviousTime = System.currentTimeMillis();
			long prepareTimeUntilNow = getPrepareExoCurrentTime() + deltaTimeInMs / 1000;

			GYMLog.d(TAG, "mPrepareExoRunnable prepareTime : "+prepareTimeUntilNow);

			setPrepareExoCurrentTime(prepareTimeUntilNow);
			getListener().onUpdatePrepare(getCurrentExercise(), getPrepareExoCurrentTime());
			mPlayerController.onUpdatePrepare(getCurrentExercise(),getPrepareExoCurrentTime());
			// Preparation is fixed at 10 seconds here, with the cue at 9 and the exercise starting
			// at 10.
			if (!mOnPrepareExerciseEndingCalled && getPrepareExoCurrentTime() >= 9) {
				mOnPrepareExerciseEndingCalled = true;
				mPlayerController.onExerciseEnding();
				mTimeHandler.postDelayed(mPrepareExoRunnable, PREPARE_REFRESH);
			}
			else if (getPrepareExoCurrentTime() >= 10){
				startExercise();
			}
			else {
				mTimeHandler.postDelayed(mPrepareExoRunnable, PREPARE_REFRESH);
			}
		}
	};

	private void prepareExercise() {
		GYMLog.d(TAG, "prepareExercise, isPreparing : "+isPreparing);
		// Once the repeat count reaches the total this does nothing, which is how an unforced run
		// ends after its last round.
		if (getRepeatCount() < getRepeatTotal()) {
			mPlaystate = PLAYSTATE_PREPARING; // preparing
			isPreparing = true;
			mOnPrepareExerciseEndingCalled = false;
			mPrepareExoPreviousTime = System.currentTimeMillis();
			setPrepareExoCurrentTime(0);
			// Clearing the Handler first keeps only one tick runnable pending, even when this
			// follows an exercise tick.
			mTimeHandler.removeCallbacksAndMessages(null);
			mTimeHandler.postDelayed(mPrepareExoRunnable, PREPARE_REFRESH);
			getListener().onStartPrepare(getCurrentPosition());
			mPlayerController.onStartPrepare(getCurrentPosition());
		}
	}

	private void startExercise() {
		GYMLog.d(TAG, "startExercise");
		isPreparing = false;
		mTimeHandler.removeCallbacksAndMessages(null); // reset totally mTimeHandler
		setExoCurrentTime( 0);
		mPlaystate = PLAYSTATE_PLAY; // playing
		mOnExerciseEndingCalled = false;
		mPreviousSystemTime = System.currentTimeMillis();
		mTimeHandler.postDelayed(mTimeRefreshRunnable, REFRESH);
		getListener().onStartExercise(getCurrentExercise(), getCurrentPosition());
		mPlayerController.onStartExercise(getCurrentExercise(), getCurrentPosition());
	}

	private void pauseExercise() {
		GYMLog.d(TAG, "pauseExercise, isPreparing : "+isPreparing);
		// paused
		mPlaystate = PLAYSTATE_PAUSE;
		// The stored counters are frozen here. Resume resets the reference time, so the time spent
		// paused is never counted.
		mTimeHandler.removeCallbacksAndMessages(null);
		getListener().onPauseExercise(getCurrentExercise(), getCurrentTime());
		mPlayerController.onPauseExercise(getCurrentExercise(), getCurrentTime());
	}

	private void resumeExercise() {
		GYMLog.d(TAG, "resumeExercise, isPreparing : "+isPreparing);
		// is paused: back to preparing or playing
		mPlaystate = isPreparing ? PLAYSTATE_PREPARING : PLAYSTATE_PLAY;
		// Resumes whichever countdown was interrupted and continues it from its stored count,
		// measuring only from now.
		if (isPreparing) {
			mPrepareExoPreviousTime = System.currentTimeMillis();
			mTimeHandler.postDelayed(mPrepareExoRunnable, PREPARE_REFRESH);
		}
		else {
			mPreviousSystemTime = System.currentTimeMillis();
			mTimeHandler.postDelayed(mTimeRefreshRunnable, REFRESH);
		}
		getListener().onResumeExercise(getCurrentExercise(), getCurrentTime());
		mPlayerController.onResumeExercise(getCurrentExercise(), getCurrentTime());
	}

	private void endOfList() {
		getListener().onEndOfList();
		mPlayerController.onEndOfList();
	}


	///////////////////////////////////////////////////////////////////////////////////////
	//                                     PlayerState
	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onStateChanged(PlayerController.STATE state) {
		GYMLog.d(TAG, "onStateChanged state : "+state);
	}


	///////////////////////////////////////////////////////////////////////////////////////
	//                                     Loading Playlist / tracks / albums
	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onStartDownloadPlaylists() {

	}
	@Override
	public void onErrorGettingPlaylists() {

	}


	@Override
	public void onStartDownloadAlbums() {

	}
	@Override
	public void onErrorGettingAlbums() {

	}

	@Override
	public void onStartDownloadTracks() {

	}

	@Override
	public void onTracksObtained(List<Track> tracks) {
		// The loading state is cleared before the null checks, so the listener learns loading
		// ended even for a null list. mPlayerController is null after onDestroy.
		getListener().onLoadingStateChanged(false, mContext.getString(R.string.tracks_loaded));
		if (tracks != null && mPlayerController != null) {
			Log.d(TAG, "onTracksObtained, size : "+tracks.size());
			mPlayerController.setTracks(tracks);
		}
	}

	@Override
	public void onErrorGettingTracks() {
		getListener().onLoadingStateChanged(false, mContext.getString(R.string.error_loading_track));
	}
}
