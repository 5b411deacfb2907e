/*
 * Plays sound for the workout driven by an AController, receiving the same lifecycle callbacks as
 * the UI listener. A looping song is picked from the track list by exercise position and built on
 * a background loader thread, then started or paused according to the controller's play state.
 * PlayerLock guards the song player and the track list between callback threads and the loader. A
 * gong and a metronome player are prepared once in the constructor and replayed for ending cues
 * and ticks.
 */
package com.ixnenix.playerservice.module.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ixnenix.playerservice.module.R;
import com.ixnenix.playerservice.module.chromecast.AController;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.model.Track;
import com.ixnenix.playerservice.module.player.CustomPlayer;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerController implements AController.AControllerListener {

	private static final String TAG = PlayerController.class.getCanonicalName();

	public enum STATE {UNKNOWN, LOADING, READY}
	public interface PlayerControllerEvent {
		void onStateChanged(STATE state);
	}

	private CustomPlayer mSongPlayer;
	private Context mContext;

	/**
	 * Refilled in place under PlayerLock and never replaced, so the loader thread always reads the
	 * same list object.
	 */
	private List<Track> mTracks = new ArrayList<>();

	private Thread mPlayerLoadingThread;
	private CustomPlayer mMediaPlayerEndGong;
	private CustomPlayer mMediaPlayerMetronome;
	/**
	 * Guards mSongPlayer and mTracks; every create, release, start, pause and stop of the song
	 * player happens while holding it.
	 */
	private final Object PlayerLock = new Object();

	private PlayerControllerEvent mListener;
	private AController mController;
	private STATE mState = STATE.UNKNOWN;

	public PlayerController(Context context, AController controller, PlayerControllerEvent listener) {
		Log.d(TAG, "ctr");
		mContext = context;
		mController = controller;
		mListener = listener;
		// If a CustomPlayer constructor throws, its field stays null, and the null checks in the
		// tick and ending callbacks then skip that sound.
		try {
			mMediaPlayerEndGong = new CustomPlayer(context, R.raw.gong128);
			mMediaPlayerEndGong.prepareAsyncAndPause();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMediaPlayerMetronome = new CustomPlayer(context, R.raw.tock);
			mMediaPlayerMetronome.prepareAsyncAndPause();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setTracks(List<Track> tracks) {
		if (tracks != null) {
			Log.d(TAG, "setTracks, size : "+tracks.size());
			// Refilled under the lock, as a loader thread may be reading the list.
			synchronized (PlayerLock) {
				mTracks.clear();
				mTracks.addAll(tracks);
			}
			// Loads the track for the current exercise at once when music is allowed, and starts
			// it as well if the exercise is already playing.
			int pos = mController.getCurrentPosition();
			preparePlayer(pos);
			if (mController.getPlaystate() == AController.PLAYSTATE_PLAY) { // playing
				playPlayer(pos);
			}
		}
	}

	private void playPlayer(int position) {
		if (mController.isMusicAllowed()) {
			// Java monitors are reentrant, so initPlayer's own synchronized block does not block
			// when called from inside this one.
			synchronized (PlayerLock) {
				Log.d(TAG, "play_black player");
				if (mSongPlayer != null && mSongPlayer.isPlayerReady()) {
					mSongPlayer.start();
				}
				else {
					initPlayer(position);
				}
			}
		}
	}

	private void initPlayer(final int position) {
		Log.d(TAG, "initPlayer, position :"+position);
		synchronized (PlayerLock) {
			if (mSongPlayer != null) {
				Log.d(TAG, "initPlayer, release");
				mSongPlayer.release();
				mSongPlayer = null;
			}
		}

		// Interrupting marks the previous loader as stale; that loader checks isInterrupted under
		// the lock before and after building its player.
		if (mPlayerLoadingThread != null) {
			mPlayerLoadingThread.interrupt();
		}
		mPlayerLoadingThread = new Thread("PlayerLoadingThread") {
			@Override
			public void run() {
				Track track = null;
				// Positions past the end wrap: with 5 tracks, position 7 uses track 2. An empty
				// list loads nothing. The list is read under the lock, as setTracks refills it.
				synchronized (PlayerLock) {
					if (position < mTracks.size()) {
						track = mTracks.get(position);
					}
					else {
						if (mTracks.size() > 0) {
							int realPos = position % mTracks.size();
							track = mTracks.get(realPos);
						}
					}
				}
				if (track == null) {
					Log.d(TAG, "initPlayer, NO track");
				}
				else {
					Log.d(TAG, "initPlayer, preview :"+track.mPreview);
					synchronized (PlayerLock) {
						// A loader interrupted before it gets the lock leaves mSongPlayer to the
						// newer request.
						if (isInterrupted()) {
							return;
						}
						// A player left by a loader that finished after initPlayer's release
						// step is released before it is replaced.
						if (mSongPlayer != null) {
							mSongPlayer.release();
						}
						try {
							// Uses the track's preview address as the media source, and sets
							// looping so the song covers an exercise longer than the preview.
							mSongPlayer = new CustomPlayer(mContext, Uri.parse(track.mPreview));
						} catch (IOException e) {
							Log.e(TAG, "initPlayer, can't open preview : " + track.mPreview, e);
							mSongPlayer = null;
							return;
						}
						mSongPlayer.setLooping(true);
						Log.d(TAG, "initPlayer, playerReady");
						// The interrupt is checked again after the player is built, still under
						// the lock. A stale player is released instead of being left in mSongPlayer.
						if (isInterrupted()) {
							Log.d(TAG, "initPlayer, thread interrupted, release player");
							mSongPlayer.release();
							mSongPlayer = null;
						} else if (mController
								.getPlaystate() == AController.PLAYSTATE_PLAY) { // playing
							mSongPlayer.prepareAsyncAndStart(false);
						} else {
							mSongPlayer.prepareAsyncAndPause();
							Log.d(TAG, "initPlayer, don't start");
						}
					}
				}
			}
		};
		mPlayerLoadingThread.start();
	}

	/////////////////////////////////////////////////////////////////////////////
	//                          OVERRIDE
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void onSelectExercise(IExercise exo, int currentExercise, int totalExercises) {
		// The song is tied to the exercise position, so selecting another exercise drops the
		// current one; the next prepare or start loads the new track.
		synchronized (PlayerLock) {
			if (mSongPlayer != null) {
				mSongPlayer.release();
				mSongPlayer = null;
			}
		}
	}

	@Override
	public void onStartPrepare(int position) {
		preparePlayer(position);
	}

	private void preparePlayer(int position) {
		Log.d(TAG, "preparePlayer, isMusicActiv : "+mController.isMusicAllowed());
		// With music not allowed, no song player is built and the metronome takes its place during
		// exercises.
		if (mController.isMusicAllowed()) {
			Log.d(TAG, "preparePlayer");
			initPlayer(position);
		}
	}

	@Override
	public void onStartExercise(IExercise exercise, int position) {
		Log.d(TAG, "onStartExercise");
		playPlayer(position);
	}

	@Override
	public void onPauseExercise(IExercise exercise, long time) {
		Log.d(TAG, "onPauseExercise");
		synchronized (PlayerLock) {
			if (mSongPlayer != null) {
				Log.d(TAG, "onPauseExercise, enter lock");
				mSongPlayer.pause();
			}
		}
	}

	@Override
	public void onResumeExercise(IExercise exercise, long time) {
		Log.d(TAG, "onResumeExercise");
		if (mController != null) {
			synchronized (PlayerLock) {
				Log.d(TAG, "onResumeExercise, enter lock");
				// During preparation a resume stays silent; the song starts with the exercise
				// through onStartExercise.
				if (!mController.isPreparing() && mSongPlayer != null) {
					Log.d(TAG, "onResumeExercise, start");
					mSongPlayer.prepareAsyncAndStart(false);
				} else {
					Log.d(TAG, "onResumeExercise, player not ready");
				}
			}
		}
	}

	@Override
	public void onStopExercise(IExercise exercise, long time) {
		Log.d(TAG, "onStopExercise");
		synchronized (PlayerLock) {
			if (mSongPlayer != null) {
				// Stopped but kept. playPlayer restarts it only if isPlayerReady still reports
				// true, and otherwise builds a new one.
				mSongPlayer.stop();
			}
		}
	}

	@Override
	public void onUpdateExercise(IExercise exercise, long currentTime) {
		Log.d(TAG, "onUpdateExercise, currentTime : "+currentTime);
		// During an exercise the metronome ticks only when music is not allowed; during
		// preparation it ticks on every update.
		if (mMediaPlayerMetronome != null && !mController.isMusicAllowed()) {
			mMediaPlayerMetronome.prepareAsyncAndStart(true);
		}
	}

	@Override
	public void onUpdatePrepare(IExercise exercise, long currentTime) {
		Log.d(TAG, "onUpdatePrepare, currentTime : "+currentTime);
		if (mMediaPlayerMetronome != null) {
			mMediaPlayerMetronome.prepareAsyncAndStart(true);
		}
	}

	@Override
	public void onEndOfList() {

	}

	@Override
	public void onError(int errorCode) {

	}

	@Override
	public void onLoadingStateChanged(boolean isLoading, String explanation) {

	}

	@Override
	public void requestMusicServiceConnection(AMusicLoginHelper helper) {

	}

	public void onExerciseEnding() {
		Log.d(TAG, "onExerciseEnding");
		if (mMediaPlayerEndGong != null) {
			// Shared by both callers: MyExerciseController calls this once near the end of each
			// exercise and once near the end of each preparation.
			mMediaPlayerEndGong.prepareAsyncAndStart(true);
		}
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		synchronized (PlayerLock) {
			if (mSongPlayer != null) {
				mSongPlayer.release();
				mSongPlayer = null;
			}
			// Under the lock, so a loader still running builds no player after this.
			if (mPlayerLoadingThread != null) {
				mPlayerLoadingThread.interrupt();
			}
		}
		// The gong and metronome are released outside the lock, since the loader thread never
		// touches them.
		if (mMediaPlayerEndGong != null) {
			mMediaPlayerEndGong.release();
			mMediaPlayerEndGong = null;
		}
		if (mMediaPlayerMetronome != null) {
			mMediaPlayerMetronome.release();
			mMediaPlayerMetronome = null;
		}
	}

	public void onMusicPermissionChanged(boolean isAllowed) {
		synchronized (PlayerLock) {
			if (mSongPlayer != null) {
				// Music allowed again plays only while the exercise plays; a paused or preparing one
				// starts it on resume or start.
				if (isAllowed && mController.getPlaystate() == AController.PLAYSTATE_PLAY) { // playing
					mSongPlayer.start();
				}
				else {
					mSongPlayer.pause();
				}
			}
		}
	}
}
