package com.ixnenix.gym7.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.controller.PlayerHelper;
import com.ixnenix.gym7.controller.UIandVoiceHelper;
import com.ixnenix.gym7.fragment.ExerciseDescriptionFragment;
import com.ixnenix.gym7.fragment.GymFitFragment;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.gym7.fragmentHandler.GymFitFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.GymFitHelperFragmentHandler;
import com.ixnenix.gym7.utils.GGfitHelper;
import com.ixnenix.gym7.view.CountDownProgressDialog;
import com.ixnenix.gym7.view.TimerAndExerciseViewGroup;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.service.PlayerService;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

/**
 * The workout player screen. It is opened with the "sessionID" extra (the session to play), or with
 * no extra from the media session or the notification, then it shows the session being played.
 * It hands the session and the music helper to PlayerHelper, shows the exercise, its timer and the
 * captions of UIandVoiceHelper, and sends the player commands. It also hosts the exercise
 * description and the Google Fit connection (GymFitFragment) used to record the workout.
 */
public class GymActivity extends AChromecastActivity implements PlayerService.PlayerServiceEvent,
        UIandVoiceHelper.UIandVoiceHelperEvent, ExerciseDescriptionFragment.ExerciseDescriptionFragmentEventListener,
        IBaseFragment.IBaseFragmentEvent, View.OnClickListener {

    private static final String TAG = GymActivity.class.getCanonicalName();

    private static final String DESCRIPTION_TAG = "ExerciseDescriptionFragment";
    private static final String GYM_FIT_TAG = "GymFitFragment";

    /**
     * Length of the preparation before each exercise, in seconds (MyExerciseController).
     */
    private static final int PREPARE_DURATION_SEC = 10;

    private ExerciseContainer mSession;
    private IExercise mExercise;

    private TimerAndExerciseViewGroup mTimerView;
    private TextView mExerciseName;
    private TextView mPosition;
    private TextView mTime;
    private TextView mCaption;
    private ImageButton mPlayPause;
    private TextView mRepeatValue;
    private Button mMusic;
    private Button mVoice;
    private View mDescriptionContainer;
    private CountDownProgressDialog mLoadingDialog;

    private int mRepeat = 1;
    private boolean mMusicAllowed = true;

    private Handler mHandler = new Handler();
    private Runnable mHideCaptionRunnable = new Runnable() {
        @Override
        public void run() {
            mCaption.setText(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate");

        String sessionId = getIntent().getStringExtra("sessionID");
        if (sessionId != null) {
            mSession = ExerciseContainer.get(sessionId);
        } else {
            // Opened by the media session or the notification: the session being played.
            mSession = PlayerHelper.getInstance().getCurrentSession();
        }
        if (mSession == null) {
            GYMLog.e(TAG, "onCreate, no session, sessionId : " + sessionId);
            finish();
            return;
        }

        setContentView(R.layout.activity_gym);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mSession.getName());

        mTimerView = (TimerAndExerciseViewGroup) findViewById(R.id.gym_timer);
        mExerciseName = (TextView) findViewById(R.id.gym_exercise_name);
        mPosition = (TextView) findViewById(R.id.gym_exercise_position);
        mTime = (TextView) findViewById(R.id.gym_time);
        mCaption = (TextView) findViewById(R.id.gym_caption);
        mPlayPause = (ImageButton) findViewById(R.id.gym_play_pause);
        mRepeatValue = (TextView) findViewById(R.id.gym_repeat_value);
        mMusic = (Button) findViewById(R.id.gym_music);
        mVoice = (Button) findViewById(R.id.gym_voice);
        mDescriptionContainer = findViewById(R.id.gym_description_container);

        mPlayPause.setOnClickListener(this);
        mMusic.setOnClickListener(this);
        mVoice.setOnClickListener(this);
        findViewById(R.id.gym_prev).setOnClickListener(this);
        findViewById(R.id.gym_next).setOnClickListener(this);
        findViewById(R.id.gym_stop).setOnClickListener(this);
        findViewById(R.id.gym_repeat_minus).setOnClickListener(this);
        findViewById(R.id.gym_repeat_plus).setOnClickListener(this);
        findViewById(R.id.gym_volume_down).setOnClickListener(this);
        findViewById(R.id.gym_volume_up).setOnClickListener(this);
        findViewById(R.id.gym_description).setOnClickListener(this);

        mLoadingDialog = new CountDownProgressDialog(this);

        // A restored description fragment keeps its container shown.
        mDescriptionContainer.setVisibility(
                getSupportFragmentManager().findFragmentByTag(DESCRIPTION_TAG) != null ? View.VISIBLE : View.GONE);

        // GymFitFragment connects Google Fit while the workout runs, so it can be recorded.
        if (getSupportFragmentManager().findFragmentByTag(GYM_FIT_TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.gym_fit_container, new GymFitFragment(), GYM_FIT_TAG).commit();
        }

        // Listening starts before init, so the first events of the session are shown.
        PlayerHelper.getInstance().addListener(this);
        // PlayerHelper is a singleton and keeps this context: the application one, not the activity.
        PlayerHelper.getInstance().init(getApplicationContext(), mSession, MusicHelperManager.getInstance().getMusicHelper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        GYMLog.d(TAG, "onResume");
        PlayerHelper helper = PlayerHelper.getInstance();
        helper.addUIHelper(this);

        // Shows the state of the player as it is now.
        IExercise exercise = helper.getCurrentExercise();
        if (exercise != null) {
            showExercise(exercise, helper.getCurrentPositionInSession(), mSession.getExercises().size());
            long time = helper.getCurrentTime();
            if (time >= 0) {
                showTime(exercise, time, helper.isPreparing());
            }
        }
        refreshRepeat();
        mMusicAllowed = helper.isMusicAllowed();
        refreshMusicAndVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GYMLog.d(TAG, "onPause");
        PlayerHelper.getInstance().removeUIHelper();
        mHandler.removeCallbacks(mHideCaptionRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GYMLog.d(TAG, "onDestroy");
        PlayerHelper.getInstance().removeListener(this);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GYMLog.d(TAG, "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
        if (requestCode == GymFitHelperFragmentHandler.GG_FIT_ACTIVITY_REQ_CODE) {
            // Back from the Google Fit screen. If the user connected there, the shared Fit client is
            // connected and the workouts are recorded from now on; FitInitFragment already checked
            // the client again in onStart, so there is nothing more to do.
            GYMLog.d(TAG, "onActivityResult, back from Google Fit, connected : " + GGfitHelper.getInstance().isConnected());
        }
    }

    @Override
    public void onClick(View v) {
        PlayerHelper helper = PlayerHelper.getInstance();
        switch (v.getId()) {
            case R.id.gym_prev:
                helper.prevExercise();
                break;
            case R.id.gym_play_pause:
                helper.togglePlayPause();
                break;
            case R.id.gym_next:
                helper.nextExercise();
                break;
            case R.id.gym_stop:
                // The player service stops; onKilled then closes this screen.
                helper.stopExercise();
                break;
            case R.id.gym_repeat_minus:
                if (mRepeat > 1) {
                    mRepeat--;
                    helper.setRepeat(mRepeat);
                    mRepeatValue.setText(String.valueOf(mRepeat));
                }
                break;
            case R.id.gym_repeat_plus:
                mRepeat++;
                helper.setRepeat(mRepeat);
                mRepeatValue.setText(String.valueOf(mRepeat));
                break;
            case R.id.gym_music:
                // The service applies it later, so the wanted value is kept here.
                mMusicAllowed = !mMusicAllowed;
                helper.setIsMusicAllowed(mMusicAllowed);
                refreshMusicAndVoice();
                break;
            case R.id.gym_voice:
                helper.setIsVoiceAllowed(!helper.isVoiceAllowed());
                refreshMusicAndVoice();
                break;
            case R.id.gym_volume_down:
                helper.setVolumeDown();
                break;
            case R.id.gym_volume_up:
                helper.setVolumeUp();
                break;
            case R.id.gym_description:
                showDescription();
                break;
        }
    }

    /**
     * Only PlayerHelper's repeat total is shown: the number of rounds of the session.
     */
    private void refreshRepeat() {
        int repeat = PlayerHelper.getInstance().getRepeatTime();
        if (repeat > 0) {
            mRepeat = repeat;
        }
        mRepeatValue.setText(String.valueOf(mRepeat));
    }

    private void refreshMusicAndVoice() {
        mMusic.setText(mMusicAllowed ? R.string.gym_music_on : R.string.gym_music_off);
        mVoice.setText(PlayerHelper.getInstance().isVoiceAllowed() ? R.string.gym_voice_on : R.string.gym_voice_off);
    }

    private void showExercise(IExercise exercise, int position, int total) {
        mExercise = exercise;
        // The exercise's shown name, as on the app's other screens (its name is only its key)
        mExerciseName.setText(exercise.getDescription());
        mPosition.setText(getString(R.string.gym_position, position + 1, total));
        mTimerView.setBackgroundColor(exercise.getBgColor());
        mTimerView.setExerciceRes(exercise.getImageResId());
        showTime(exercise, 0, false);

        ExerciseDescriptionFragment description = (ExerciseDescriptionFragment) getSupportFragmentManager().findFragmentByTag(DESCRIPTION_TAG);
        if (description != null && description.getView() != null) {
            description.configure(exercise);
        }
    }

    /**
     * Shows the time left and the arc of the time gone, of the preparation or of the exercise.
     */
    private void showTime(IExercise exercise, long time, boolean isPreparing) {
        long duration = isPreparing ? PREPARE_DURATION_SEC : exercise.getDurationSec();
        long left = Math.max(duration - time, 0);
        mTime.setText(getString(R.string.gym_time, left / 60, left % 60));
        mTimerView.setArcAngle(duration > 0 ? 360f * Math.min(time, duration) / duration : 0);
        mTimerView.invalidate();
    }

    private void showPlaying(boolean isPlaying) {
        mPlayPause.setImageResource(isPlaying ? R.drawable.ic_gym_pause : R.drawable.ic_gym_play);
        mPlayPause.setContentDescription(getString(isPlaying ? R.string.gym_pause : R.string.gym_play));
    }

    /*
     * Exercise description
     */

    private void showDescription() {
        if (getSupportFragmentManager().findFragmentByTag(DESCRIPTION_TAG) == null) {
            mDescriptionContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gym_description_container, new ExerciseDescriptionFragment(), DESCRIPTION_TAG).commit();
        }
    }

    /**
     * Called by ExerciseDescriptionFragment once its view exists.
     */
    public void onFragmentCreated(ExerciseDescriptionFragment fragment) {
        GYMLog.d(TAG, "onFragmentCreated");
        fragment.configure(mExercise != null ? mExercise : PlayerHelper.getInstance().getCurrentExercise());
    }

    @Override
    public void onOkClicked() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DESCRIPTION_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        mDescriptionContainer.setVisibility(View.GONE);
    }

    /*
     * Fragments of the app (GymFitFragment)
     */

    @Override
    public void onInitRootFragment(IBaseFragment rootFragment) {
        GYMLog.d(TAG, "onInitRootFragment, fragment : " + rootFragment);
        if (rootFragment instanceof GymFitFragment) {
            // The handler attaches itself to the fragment, which keeps it.
            new GymFitFragmentHandler((GymFitFragment) rootFragment);
        }
    }

    @Override
    public void requestMenuRefresh() {
        invalidateOptionsMenu();
    }

    /*
     * UIandVoiceHelperEvent
     */

    @Override
    public void update(final UIandVoiceHelper.Message msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exercise descriptions are only spoken: they have no visual text.
                if (msg.getTextVisuel() != null) {
                    mHandler.removeCallbacks(mHideCaptionRunnable);
                    mCaption.setText(msg.getTextVisuel());
                    mHandler.postDelayed(mHideCaptionRunnable, msg.getDuration());
                }
            }
        });
    }

    /*
     * PlayerServiceEvent, called from the player service's thread
     */

    @Override
    public void onSelectExercise(final IExercise exercise, final int index, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exercise != null) {
                    showExercise(exercise, index, total);
                }
                refreshRepeat();
            }
        });
    }

    @Override
    public void onStartPrepare(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(true);
                refreshRepeat();
            }
        });
    }

    @Override
    public void onUpdatePrepare(final IExercise exercise, final long currentTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates come only while the player runs.
                showPlaying(true);
                if (exercise != null) {
                    showTime(exercise, currentTime, true);
                }
            }
        });
    }

    @Override
    public void onStartExercise(final IExercise exercise, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(true);
                if (exercise != null) {
                    showTime(exercise, 0, false);
                }
            }
        });
    }

    @Override
    public void onUpdateExercise(final IExercise exercise, final long currentTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(true);
                if (exercise != null) {
                    showTime(exercise, currentTime, false);
                }
            }
        });
    }

    @Override
    public void onPauseExercise(IExercise exercise, long currentTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(false);
            }
        });
    }

    @Override
    public void onResumeExercise(IExercise exercise, long currentTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(true);
            }
        });
    }

    @Override
    public void onStopExercise(final IExercise exercise, long currentTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(false);
                if (exercise != null) {
                    showTime(exercise, 0, false);
                }
            }
        });
    }

    @Override
    public void onSessionStopped(ExerciseContainer session) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPlaying(false);
                refreshRepeat();
            }
        });
    }

    @Override
    public void onSessionChanged(ExerciseContainer oldSession, final ExerciseContainer newSession) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newSession != null) {
                    mSession = newSession;
                    getSupportActionBar().setTitle(newSession.getName());
                }
            }
        });
    }

    @Override
    public void onLoadingStateChanged(final boolean isLoading, final String explanation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    mLoadingDialog.setMessage(explanation);
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                    if (explanation != null) {
                        Toast.makeText(GymActivity.this, explanation, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onError(int cause) {
        GYMLog.e(TAG, "onError, cause : " + cause);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GymActivity.this, R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onKilled() {
        GYMLog.d(TAG, "onKilled");
        // The player service is gone (stopped or idle): there is nothing left to show.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void requestMusicServiceConnection(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "requestMusicServiceConnection");
        MusicHelperManager.getInstance().requestConnection(this);
    }
}
