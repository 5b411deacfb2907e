package com.ixnenix.gym7.utils;

import android.content.Context;
import android.os.SystemClock;

import com.ixnenix.gym7.managers.CloudManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;
import com.google.android.gms.common.ConnectionResult;

/**
 * Tracks the time actually trained in a workout. PlayerHelper feeds it the player events.
 * A workout begins with the first exercise started and ends when the session is stopped (end of
 * the list), changed, or when the player service goes away. Its time runs while exercises play
 * (with the preparation between them) and stands still while paused.
 * A Google Fit session is recorded for each workout, and the trained time is added to the user's
 * challenge points.
 */
public class SessionTracker implements GGfitHelper.GGfitHelperEvent {

    private static final String TAG = SessionTracker.class.getCanonicalName();

    private ExerciseContainer mSession;

    /**
     * True between the first exercise started and the end of the workout.
     */
    private boolean isInWorkout = false;
    /**
     * True while the time runs, i.e. not paused.
     */
    private boolean isRunning = false;
    private long mRunStartTime;
    private long mTrainedTimeMs;
    /**
     * Identifier given to GGfitHelper for the workout's Fit session.
     */
    private String mFitIdentifier;
    /**
     * Set when a session change ends a workout recorded in Google Fit: the stop disconnects the
     * shared client after the new session's screen found it connected, so the next workout
     * connects it again before recording.
     */
    private boolean mFitReconnect = false;
    private Context mContext;

    /**
     * Builds (once) the shared Google Fit client the workouts are recorded with. GymActivity's Fit
     * fragment connects it.
     */
    public void init(Context context) {
        GYMLog.d(TAG, "init");
        mContext = context.getApplicationContext();
        GGfitHelper.getInstance().getClient(mContext);
    }

    public void sessionChanged(ExerciseContainer session) {
        GYMLog.d(TAG, "sessionChanged, session : " + (session != null ? session.getId() : null));
        // The workout of the previous session ends here.
        mFitReconnect = isInWorkout && mFitIdentifier != null && GGfitHelper.getInstance().isConnected();
        endWorkout();
        mSession = session;
    }

    public void sessionStopped() {
        GYMLog.d(TAG, "sessionStopped");
        endWorkout();
    }

    public void startExercise() {
        GYMLog.d(TAG, "startExercise, isInWorkout : " + isInWorkout);
        if (!isInWorkout) {
            isInWorkout = true;
            mTrainedTimeMs = 0;
            if (mSession != null) {
                mFitIdentifier = mSession.getId();
                if (mFitReconnect && !GGfitHelper.getInstance().isConnected()) {
                    GGfitHelper.getInstance().addListener(this);
                    GGfitHelper.getInstance().getClient(mContext).connect();
                } else {
                    GGfitHelper.getInstance().startSession(mSession.getName(), mFitIdentifier, getDescription(mSession));
                }
                mFitReconnect = false;
            }
        }
        startRunning();
    }

    public void pauseExercise() {
        GYMLog.d(TAG, "pauseExercise");
        stopRunning();
    }

    public void resumeExercise() {
        GYMLog.d(TAG, "resumeExercise");
        // A resume during the first preparation comes before any exercise: nothing to track yet.
        if (isInWorkout) {
            startRunning();
        }
    }

    public void destroy() {
        GYMLog.d(TAG, "destroy");
        endWorkout();
    }

    /**
     * The client connected again for this workout: its Fit session starts now.
     */
    @Override
    public void onGoogleApiClientConnected() {
        GGfitHelper.getInstance().removeListener(this);
        if (isInWorkout && mFitIdentifier != null) {
            GGfitHelper.getInstance().startSession(mSession.getName(), mFitIdentifier, getDescription(mSession));
        }
    }

    @Override
    public void onGoogleApiClientConnectionFailed(ConnectionResult result) {
        GGfitHelper.getInstance().removeListener(this);
    }

    @Override
    public void onGoogleFitDisable() {
    }

    /**
     * The exercises of the session, e.g. "Squats, Push-ups".
     */
    private String getDescription(ExerciseContainer session) {
        StringBuilder description = new StringBuilder();
        for (IExercise exercise : session.getExercises()) {
            if (description.length() > 0) {
                description.append(", ");
            }
            description.append(exercise.getDescription());
        }
        return description.toString();
    }

    private void startRunning() {
        if (!isRunning) {
            isRunning = true;
            mRunStartTime = SystemClock.elapsedRealtime();
        }
    }

    private void stopRunning() {
        if (isRunning) {
            isRunning = false;
            mTrainedTimeMs += SystemClock.elapsedRealtime() - mRunStartTime;
        }
    }

    private void endWorkout() {
        if (!isInWorkout) {
            return;
        }
        stopRunning();
        isInWorkout = false;
        GYMLog.d(TAG, "endWorkout, trained time ms : " + mTrainedTimeMs);

        if (mFitIdentifier != null) {
            GGfitHelper.getInstance().stopSession(mFitIdentifier);
            mFitIdentifier = null;
        }

        // One point per whole minute trained. The points feed the weekly and total ranking of the
        // challenge (AddPointsToUserRequest increments weekPoints and totalPoints), so they must
        // measure the same effort for everybody: trained time is what this class measures, and
        // whole minutes keep the numbers small and give nothing for a workout started by mistake.
        // CloudManager sends it only when the user is signed in and online.
        int points = (int) (mTrainedTimeMs / 60000L);
        mTrainedTimeMs = 0;
        if (points > 0) {
            CloudManager.getInstance().updateUserPoints(points, null);
        }
    }
}
