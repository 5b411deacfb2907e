/*
 * Abstract base for running an exercise session. It holds the exercise list, current position,
 * repeat counters, playstate, and separate timers for the preparing and exercise phases;
 * subclasses supply navigation, play/pause, stop, volume and the reaction to music permission
 * changes. It also listens to a music login helper: after a login or a content change it asks the
 * helper for the tracks of its playable container, skipping a repeat request for the same
 * container object. Results come back through the AMusicLoginHelperEvent callbacks, and events go
 * out to the AControllerListener given at construction.
 */
package com.ixnenix.playerservice.module.chromecast;

import android.content.Context;
import android.util.Log;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.R;
import com.ixnenix.playerservice.module.model.Album;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.model.Playlist;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.util.List;

public abstract class AController implements AMusicLoginHelper.AMusicLoginHelperEvent {

    private static final String TAG = AController.class.getCanonicalName();

    /**
     * Values held in mPlaystate; subclasses may also store values reported from elsewhere, so
     * other ints can appear there.
     */
    public static final int PLAYSTATE_STOP = 0,
            PLAYSTATE_PAUSE = 1,
            PLAYSTATE_PLAY = 2,
            PLAYSTATE_PREPARING = 3,
            PLAYSTATE_END_OF_SESSION = 4;

    private List<IExercise> mExercises;
    protected int mPlaystate = PLAYSTATE_STOP;
    /**
     * Chooses which timer getCurrentTime returns: the prepare timer when true, the exercise timer
     * when false.
     */
    protected boolean isPreparing = false;

    private Context mContext;
    private AControllerListener mListener;

    private AMusicLoginHelper mHelper;
    /**
     * The container object last passed to the helper for tracks; getTracks compares it by identity
     * to avoid asking twice.
     */
    private PlayableContainer mLastDownloadContainer;

    private int mCurrentExoPos;
    private int mRepeatCount = 0;
    private int mRepeatTotal = 1;
    private long mCurrentTimeSec = 0;
    private long mPrepareExoCurrentTime;

    /**
     * Taken from the list size once in the constructor; later changes to the list do not update
     * it.
     */
    private int mStepTotalCount = 1;

    private boolean isMusicAllowed = true;

    /**
     * exercises, listener and helper must be non-null: size() is called on the list, and
     * setMusicHelper calls addListener on the helper and requestMusicServiceConnection on the
     * listener. mListener is assigned before setMusicHelper for that reason.
     */
    public AController(Context appContext, List<IExercise> exercises, AControllerListener listener, AMusicLoginHelper helper) {
        mContext = appContext;
        mListener = listener;
        mExercises = exercises;
        mStepTotalCount = mExercises.size();


        setMusicHelper(helper);
    }

    /**
     * Order matters: any current exercise is stopped before the position is stored and the
     * subclass is asked to select it.
     */
    public void init(int pos) {
        GYMLog.d(TAG, "init");
        stopExercise();

        mCurrentExoPos = pos;
        selectExercise(pos);
    }

    /**
     * Detaches this controller from the helper so it gets no further callbacks.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.removeListener(this);
        }
    }

    public void setMusicHelper(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "setMusicHelper : " + helper);
        // Identity check: passing the current helper again adds no second listener and sends no
        // new connection request. helper must be non-null. The helper replaced stops calling back.
        if (helper != mHelper) {
            if (mHelper != null) {
                mHelper.removeListener(this);
            }
            mHelper = helper;
            mHelper.addListener(this);
            // The listener is asked to connect each new helper, including the one passed in the
            // constructor.
            getListener().requestMusicServiceConnection(mHelper);
        }
    }

    @Override
    public void onUserPlaylistsObtained(List<Playlist> playlistList) {

    }

    @Override
    public void onUserAlbumsObtained(List<Album> albumList) {

    }

    /**
     * Logins reported for any helper other than the current one are ignored.
     */
    public void onUserLoggedWithMusicHelper(AMusicLoginHelper helper) {
        GYMLog.d(TAG, "onUserLogged");
        if (helper == mHelper) {
            Log.d(TAG, "onUserLogged, get tracks");
            getTracks();
        }
    }

    @Override
    public void onContentChanged(PlayableContainer playlist) {

        GYMLog.d(TAG, "onContentChanged, getTracks");
        // Any content change triggers a request; getTracks decides whether it is a duplicate.
        getTracks();
    }

    public long getPrepareExoCurrentTime() {
        return mPrepareExoCurrentTime;
    }

    public void setPrepareExoCurrentTime(long time) {
        mPrepareExoCurrentTime = time;
    }

    public long getExoCurrentTime() {
        return mCurrentTimeSec;
    }

    public void setExoCurrentTime(long time) {
        mCurrentTimeSec = time;
    }

    public long getCurrentTime() {
        // Example: while preparing, a stored prepare time of 5 is returned even if the exercise
        // timer holds 30.
        return isPreparing ? getPrepareExoCurrentTime() : getExoCurrentTime();
    }

    public int getTotalStepCount() {
        return mStepTotalCount;
    }

    public int getPlaystate() {
        return mPlaystate;
    }

    public int getCurrentPosition() {
        return mCurrentExoPos;
    }

    public void setCurrentPosition(int position) {
        mCurrentExoPos = position;
    }

    public IExercise getCurrentExercise() {
        // A position at or past the end gives null instead of an exception; for three exercises,
        // position 3 returns null.
        return mCurrentExoPos < mExercises.size() ? mExercises.get(mCurrentExoPos) : null;
    }

    public abstract void selectExercise(int position);

    public abstract void prevExercise(boolean toLimit);

    public abstract void nextExercise(boolean toLimit);

    public abstract void togglePlayPause();

    public abstract void stopExercise();

    public void setRepeat(int repeat) {
        mRepeatCount = repeat;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }

    public int getRepeatTotal() {
        return mRepeatTotal;
    }

    public void setRepeatTotal(int totalRepeat) {
        mRepeatTotal = totalRepeat;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    public void setIsMusicAllowed(boolean isMusic) {
        // The hook runs only on a real change; since the flag starts true, a first
        // setIsMusicAllowed(true) does nothing.
        if (isMusic != isMusicAllowed) {
            isMusicAllowed = isMusic;

            onMusicPermissionChanged();
        }
    }

    public boolean isMusicAllowed() {
        return isMusicAllowed;
    }

    public abstract void onMusicPermissionChanged();

    protected void getTracks() {
        GYMLog.d(TAG, "getTracks");
        // Blocks only when the helper returns the same non-null container object as last time. A
        // null container is never blocked, because mLastDownloadContainer then stays null.
        if (mLastDownloadContainer != null && mLastDownloadContainer == mHelper.getPlayableContainer()) {
            GYMLog.d(TAG, "getTracks, BLOCKED, download already done");
            return;
        }

        getListener().onLoadingStateChanged(true, mContext.getString(R.string.loading));
        // The container is recorded before the request completes, so a later call for the same
        // container is blocked even if this request fails.
        mLastDownloadContainer = mHelper.getPlayableContainer();
        mHelper.getTracks(mHelper.getPlayableContainer(), this);

    }

    public abstract void setVolumeUp();

    public abstract void setVolumeDown();

    /**
     * Events the controller sends to its owner: loading state, phase starts and timer updates,
     * pause, resume, stop, selection, errors, end of list, and requests to connect a music helper.
     */
    public interface AControllerListener {

        void onLoadingStateChanged(boolean isLoading, String message);

        void onStartPrepare(int exoPosition);

        void onUpdatePrepare(IExercise iExercise, long exoCurrentTime);

        void onStartExercise(IExercise iExercise, int exoPosition);

        void onUpdateExercise(IExercise iExercise, long exoCurrentTime);

        void onPauseExercise(IExercise iExercise, long exoCurrentTime);

        void onResumeExercise(IExercise iExercise, long exoCurrentTime);

        void onStopExercise(IExercise iExercise, long exoCurrentTime);

        void onSelectExercise(IExercise iExercise, int position, int totalStepCount);

        void onError(int errorCode);

        void onEndOfList();

        void requestMusicServiceConnection(AMusicLoginHelper helper);
    }

    public AControllerListener getListener() {
        return mListener;
    }

    public List<IExercise> getExercises() {
        return mExercises;
    }
}
