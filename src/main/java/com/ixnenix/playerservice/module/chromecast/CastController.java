/*
 * Runs the exercise session on a Cast receiver. Commands (select, prev, next, play/pause, stop,
 * repeat total, music on or off) are sent as messages through a CastChannel. Position, playstate,
 * the preparing flag and both timers change here only when the receiver reports back, and each
 * report is passed to the AControllerListener. Construction registers the channel with
 * ChromeCastHelper and sends the exercise list; tracks obtained from the music helper are
 * forwarded to the receiver. Calls driven by receiver messages run on the channel's handler
 * thread.
 */
package com.ixnenix.playerservice.module.chromecast;

import android.content.Context;

import com.ixnenix.cast.ChromeCastHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.model.Track;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

import java.util.List;

public class CastController extends AController implements CastChannel.CastChannelEvent, AMusicLoginHelper.AMusicLoginHelperEvent {

    private static final String TAG = CastController.class.getCanonicalName();

    private CastChannel mChannel;

    public CastController(Context context, List<IExercise> exercises, AControllerListener listener, AMusicLoginHelper helper) {
        // The base constructor runs first, so mChannel is still null during its setMusicHelper
        // call; onTracksObtained checks mChannel for null.
        super(context, exercises, listener, helper);

        mChannel = new CastChannel(this);
        // The channel is registered with the helper before the first message is sent.
        ChromeCastHelper.getInstance().setChromeCastChannel(mChannel);

        mChannel.sendExercises(exercises);
    }

    @Override
    public void selectExercise(int position) {
        // The local position is not changed here; it follows the receiver's later "select",
        // "prepare", "start" or "stop" reports.
        mChannel.sendInit(position, getRepeatTotal());
    }

    @Override
    public void prevExercise(boolean toLimit) {
        mChannel.sendPrev(toLimit);
    }

    @Override
    public void nextExercise(boolean toLimit) {
        mChannel.sendNext(toLimit);
    }

    @Override
    public void togglePlayPause() {
        mChannel.sendTogglePlayPause();
    }

    @Override
    public void stopExercise() {
        mChannel.sendStop();
    }

    @Override
    public void setRepeatTotal(int totalRepeat) {
        // The base value is updated first, then the receiver gets the new total.
        super.setRepeatTotal(totalRepeat);
        mChannel.sendRepeatTotal(totalRepeat);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The destroy message is posted before the handler thread is told to quit; the base call
        // has already detached from the music helper.
        mChannel.sendDestroy();
        mChannel.onDestroy();
    }

    @Override
    public void onTimerUpdate(int timerSec) {
        GYMLog.d(TAG, "onTimerUpdate, isPreparing : " + isPreparing);
        // The receiver's timer feeds the prepare timer or the exercise timer, depending on the
        // flag set by the last prepare or start action.
        if (isPreparing) {
            setPrepareExoCurrentTime(timerSec);

            getListener().onUpdatePrepare(getCurrentExercise(), timerSec);
        } else {
            setExoCurrentTime(timerSec);

            getListener().onUpdateExercise(getExercises().get(getCurrentPosition()), timerSec);
        }

    }

    @Override
    public void onPlaystateUpdate(int state) {
        GYMLog.d(TAG, "onPlaystateUpdate : " + state + ", oldState : " + mPlaystate);

        // The received value is stored as is. PLAYSTATE_PREPARING or any unknown value is stored
        // but notifies no one.
        mPlaystate = state;

        if (state == PLAYSTATE_PAUSE) {
            getListener().onPauseExercise(getExercises().get(getCurrentPosition()), getCurrentTime());
        } else if (state == PLAYSTATE_PLAY) {
            getListener().onResumeExercise(getExercises().get(getCurrentPosition()), getCurrentTime());
        } else if (state == PLAYSTATE_STOP || state == PLAYSTATE_END_OF_SESSION) {
            getListener().onStopExercise(getExercises().get(getCurrentPosition()), getCurrentTime());
        }
    }

    @Override
    public void onActionSelect(int exoPosition) {
        GYMLog.d(TAG, "onActionSelect");
        setCurrentPosition(exoPosition);
        getListener().onSelectExercise(getCurrentExercise(), getCurrentPosition(), getTotalStepCount());
    }

    @Override
    public void onActionPrepare(int exoPosition) {
        GYMLog.d(TAG, "onActionPrepare");
        // Entering the prepare phase resets its timer to 0, so the next timer updates go to
        // onUpdatePrepare.
        mPlaystate = PLAYSTATE_PREPARING;
        isPreparing = true;
        setPrepareExoCurrentTime(0);
        setCurrentPosition(exoPosition);
        getListener().onStartPrepare(exoPosition);
    }

    @Override
    public void onActionStart(int exoPosition) {
        GYMLog.d(TAG, "onActionStart");
        mPlaystate = PLAYSTATE_PLAY;
        // Clearing the flag sends later timer updates to the exercise timer, which restarts at 0.
        isPreparing = false;
        setExoCurrentTime(0);
        setCurrentPosition(exoPosition);
        getListener().onStartExercise(getCurrentExercise(), exoPosition);
    }

    @Override
    public void onActionStop(int exoPosition) {
        GYMLog.d(TAG, "onActionStop");
        // isPreparing is left unchanged here. The stop is reported through onUpdateExercise with
        // the reset time 0, not through onStopExercise.
        mPlaystate = PLAYSTATE_STOP;
        setExoCurrentTime(0);
        setCurrentPosition(exoPosition);
        getListener().onUpdateExercise(getCurrentExercise(), getExoCurrentTime());
    }

    @Override
    public void onMusicPermissionChanged() {
        GYMLog.d(TAG, "onMusicPermissionChanged");
        // The receiver gets the new permission value; the base class calls this only when the
        // value actually changes.
        mChannel.sendMusicOnOff(isMusicAllowed());
    }

    @Override
    public void setVolumeUp() {
        // Volume goes through the ChromeCastHelper singleton, not through the channel's messages.
        ChromeCastHelper.getInstance().setVolumeUp();
    }

    @Override
    public void setVolumeDown() {
        ChromeCastHelper.getInstance().setVolumeDown();
    }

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
        // Loading is reported as finished before the null check, so the indicator turned on in
        // getTracks is turned off even when tracks is null.
        getListener().onLoadingStateChanged(false, "Tracks loaded");

        if (tracks != null && mChannel != null) {
            GYMLog.d(TAG, "onTracksObtained, size : " + tracks.size());
            mChannel.sendTracks(tracks);
        }
    }

    @Override
    public void onErrorGettingTracks() {

    }
}
