/*
 * Turns player events into short cue messages: the exercise description on selection, a prepare
 * notice, a three-two-one countdown and a go cue. Each message goes to a single UI listener and,
 * when voice is allowed and the engine is ready, is spoken with TextToSpeech. It registers with
 * the PlayerHelper instance in init and unregisters in onKilled. A list of messages already sent,
 * cleared on each exercise selection, keeps each fixed cue from firing twice per exercise. The
 * speech engine is created on a worker thread and its language is set in a background task; on
 * failure the user gets a data install screen or a toast.
 */
package com.ixnenix.gym7.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.service.PlayerService;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class that receives events from {@link PlayerService}, speaks the matching
 * messages and forwards them to its {@link UIandVoiceHelperEvent} listener.
 * 
 */
public class UIandVoiceHelper implements PlayerService.PlayerServiceEvent,
		TextToSpeech.OnInitListener {
	private static final String TAG = UIandVoiceHelper.class.getCanonicalName();
	private UIandVoiceHelperEvent mListener;
	private TextToSpeech mTextToSpeech;
	/**
	 * Messages sent since the last exercise selection; since Message does not override equals,
	 * contains matches the fixed cue instances by identity.
	 */
	private List<Message> mList = new ArrayList<UIandVoiceHelper.Message>();

	/**
	 * Keeps the spoken text as given and an upper-cased copy for display, plus a duration in
	 * milliseconds as passed by the constructor.
	 */
	public class Message {
		String mMessageVisuel;
		String mMessageOral;
		int mDuration;

		public Message(String message, int duration) {
			mMessageOral = message;
			mMessageVisuel = message.toUpperCase(Locale.getDefault());
			mDuration = duration;
		}

		public String getTextOral() {
			return mMessageOral;
		}

		public String getTextVisuel() {
			return mMessageVisuel;
		}

		public int getDuration() {
			return mDuration;
		}
	}

	/**
	 * Description messages have no display text (null) and a zero duration, so listeners must
	 * handle a null visual text.
	 */
	public class MessageExerciseDescription extends Message {

		public MessageExerciseDescription(String message) {
			super(message, 0);
		}

		public String getTextVisuel() {
			return null;
		}
	}

	private boolean mTTScorrectlyInit = false;
	private boolean isAllowed = false;
	private Context mContext;
	private Message mGOmessage;
	private Message mOneMessage;
	private Message mTwoMessage;
	private Message mThreeMessage;
	private Message mPrepareMessage;

	public interface UIandVoiceHelperEvent {
		public void update(Message msg);
	}

	public UIandVoiceHelper(Context appContext) {
		GYMLog.d(TAG, "UIandVoiceHelper ctr");
		mContext = appContext;
		// The fixed cues are built once; reusing these exact instances is what lets the dedup
		// checks find them in mList.
		mGOmessage = new Message(appContext.getString(R.string.tts_go), 1000);
		mPrepareMessage = new Message(appContext.getString(R.string.tts_prepare), 4000);
		mThreeMessage = new Message(appContext.getString(R.string.tts_3), 1000);
		mTwoMessage = new Message(appContext.getString(R.string.tts_2), 1000);
		mOneMessage = new Message(appContext.getString(R.string.tts_1), 1000);
		mTTScorrectlyInit = false;
	}

	/**
	 * Registers to player events and initializes the TextToSpeech voice
	 * synthesizer.
	 */
	public void init() {
		GYMLog.d(TAG, "init");
		PlayerHelper.getInstance().addListener(this);
		// Once a previous engine reported success, no new engine is built. onKilled resets the
		// flag so the next init creates one again.
		if (!mTTScorrectlyInit) {
			new Thread() {
				public void run() {
					super.run();
					mTTScorrectlyInit = false;
					GYMLog.d(TAG, "TextToSpeech, create");
					mTextToSpeech = new TextToSpeech(mContext,
							UIandVoiceHelper.this);
				};
			}.start();
		}
	}

	/**
	 * Sets the listener notified of each message.
	 * @param listener
	 */
	public void addListener(UIandVoiceHelperEvent listener) {
		GYMLog.d(TAG, "addListener");
		mListener = listener;
	}
	
	/**
	 * Removes the listener notified of each message.
	 */
	public void removeListener() {
		GYMLog.d(TAG, "removeListener");
		mListener = null;
	}

	public void setIsVoiceAllowed(boolean isVoiceAllowed) {
		isAllowed = isVoiceAllowed;
	}

	public boolean isVoiceAllowed() {
		return isAllowed;
	}

	@SuppressWarnings("deprecation")
	private void update(Message msg) {
		GYMLog.d(TAG, "update, msg : " + msg.getTextOral() + ", for : " + this
				+ ", isAllowed : " + isAllowed);
		// Every message is recorded and passed to the listener even when voice is off or the
		// engine is not ready; only the speaking step depends on those.
		mList.add(msg);
		if (mListener != null) {
			mListener.update(msg);
		}
		// QUEUE_ADD queues each cue after any speech still playing. From API 21 the call takes an
		// utterance id derived from the message's hash code.
		if (mTTScorrectlyInit && isAllowed) {
			if (Build.VERSION.SDK_INT >= 21) {
				mTextToSpeech.speak(msg.getTextOral(),
						TextToSpeech.QUEUE_ADD, null, "stringId"
								+ msg.hashCode());
			} else {
				mTextToSpeech.speak(msg.getTextOral(),
						TextToSpeech.QUEUE_ADD,
						new HashMap<String, String>());
			}
		}
	}

	/***
	 * PlayerServiceEvent implementations
	 */

	@Override
	public void onSessionChanged(ExerciseContainer oldSession,
			ExerciseContainer newSession) {

	}

	@Override
	public void onSessionStopped(ExerciseContainer session) {

	}

	@Override
	public void onStartExercise(IExercise exo, int position) {
	}

	@Override
	public void onPauseExercise(IExercise exo, long currentTime) {
	}

	@Override
	public void onResumeExercise(IExercise exo, long currentTime) {
	}

	@Override
	public void onStopExercise(IExercise exo, long currentTime) {
		// Cuts off any queued or playing speech when the exercise stops.
		if (mTTScorrectlyInit) {
			mTextToSpeech.stop();
		}
	}

	@Override
	public void onUpdateExercise(IExercise exercise, long currentTime) {
		GYMLog.d(TAG, "onUpdateExercise");
		// The go cue fires once per exercise, on the first update whose time is 0 or 1 inclusive.
		if (exercise != null && !mList.contains(mGOmessage)
				&& currentTime >= 0 && currentTime <= 1) {
			update(mGOmessage);
		}
	}

	@Override
	public void onSelectExercise(IExercise exo, int position,
			int totalExercisesCount) {
		GYMLog.d(TAG, "onSelectExercise");
		// Clearing here re-arms the prepare, countdown and go cues for the newly selected
		// exercise.
		mList.clear();
		MessageExerciseDescription exoDesc = new MessageExerciseDescription(
				exo.getDescription());
		update(exoDesc);
	}

	@Override
	public void onStartPrepare(int position) {
		GYMLog.d(TAG, "onStartPrepare");
		if (!mList.contains(mPrepareMessage)) {
			update(mPrepareMessage);
		}
	}

	@Override
	public void onUpdatePrepare(IExercise exercise, long currentTime) {
		GYMLog.d(TAG, "onUpdatePrepare");
		// remaining time of a 10 units preparation phase
		long lastTime = 10L - currentTime;
		// At most one cue per call because of the else-if chain. Example: currentTime 7 gives 3
		// and speaks three, 8 gives two, 9 gives one, and 10 gives 0, which matches nothing.
		if (!mList.contains(mThreeMessage) && lastTime > 2 && lastTime <= 3) {
			update(mThreeMessage);
		} else if (!mList.contains(mTwoMessage) && lastTime > 1
				&& lastTime <= 2) {
			update(mTwoMessage);
		} else if (!mList.contains(mOneMessage) && lastTime > 0
				&& lastTime <= 1) {
			update(mOneMessage);
		}
	}

	@Override
	public void onKilled() {
		GYMLog.d(TAG, "onServiceKilled");
		// Shuts down and drops the engine so init builds a fresh one, then unregisters from
		// PlayerHelper, which its copy-on-write list allows during its own onKilled loop.
		if (mTextToSpeech != null) {
			mTextToSpeech.shutdown();
			mTextToSpeech = null;
		}
		mTTScorrectlyInit = false;
		PlayerHelper.getInstance().removeListener(this);
	}

	@Override
	public void onError(int errorCode) {
		
	}
	
	@Override
	public void onLoadingStateChanged(boolean isLoading, String explanation){
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onInit(final int status) {
		// The language is set off the caller's thread; onPostExecute runs on the main thread,
		// where the error handling can start an activity or show a toast.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@SuppressWarnings("deprecation")
			@Override
			protected Void doInBackground(Void... params) {
				GYMLog.d(TAG, "TextToSpeech, status : " + status);
				mTTScorrectlyInit = false;
				if (status == TextToSpeech.SUCCESS) {
					int result = mTextToSpeech.setLanguage(Locale.getDefault());
					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						// Missing data or an unsupported language counts as a failure, so speech
						// stays off and handleTTSError runs.
						mTTScorrectlyInit = false;
					} else {
						mTTScorrectlyInit = true;
					}
				} else {
					GYMLog.d(TAG, "onInit speech failed, try to install data");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (!mTTScorrectlyInit) {
					handleTTSError();
				}
			}
		};
		task.execute();
	}

	private void handleTTSError() {
		GYMLog.d(TAG, "handleTTSError, Language is not supported or missing data");
		Intent installIntent = new Intent();
		// mContext is the application context passed by PlayerHelper, so starting an activity from
		// it needs FLAG_ACTIVITY_NEW_TASK.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		List<ResolveInfo> list = mContext.getPackageManager()
				.queryIntentActivities(installIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// The install screen is only launched when some activity resolves the intent; otherwise,
		// or if launching throws, a toast is shown instead.
		if (list.size() > 0) {
			try {
				mContext.startActivity(installIntent);
			} catch (Exception e) {
				Toast.makeText(mContext,
						"Can't initialize TextToSpeech, feature is missing on your phone",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mContext,
					"Can't initialize TextToSpeech, feature is missing on your phone",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void requestMusicServiceConnection(AMusicLoginHelper helper) {}

}
