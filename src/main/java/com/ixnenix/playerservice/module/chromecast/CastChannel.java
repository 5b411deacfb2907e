/*
 * Carries the exercise session over a Cast custom-message namespace. Outgoing calls each build one
 * JSON object (exercise list, initial position and repeat total, prev or next, play/pause, stop,
 * destroy, tracks, music on or off) and send it through the ChromeCastHelper singleton. Incoming
 * messages are parsed on a private HandlerThread and turned into timer, playstate and action
 * callbacks on a CastChannelEvent listener, so those callbacks run on that thread. onDestroy ends
 * the thread.
 */
package com.ixnenix.playerservice.module.chromecast;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixnenix.cast.AChromeCastChannel;
import com.ixnenix.cast.ChromeCastHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.model.Track;
import com.google.android.gms.cast.CastDevice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastChannel extends AChromeCastChannel {

    private static final String TAG = CastChannel.class.getCanonicalName();
    /**
     * Matched exactly against the "action" field of incoming messages; any other value is ignored.
     */
    private static final String ACTION_PREPARE = "prepare";
    private static final String ACTION_SELECT = "select";
    private static final String ACTION_START = "start";
    private static final String ACTION_STOP = "stop";

    /**
     * Every method here is called on the channel's handler thread, not on the thread that
     * delivered the message.
     */
    public interface CastChannelEvent {
        void onTimerUpdate(int timerSec);

        void onPlaystateUpdate(int state);

        void onActionPrepare(int exoPosition);

        void onActionSelect(int exoPosition);

        void onActionStart(int exoPosition);

        void onActionStop(int exoPosition);
    }

    private CastChannelEvent mListener;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public CastChannel(CastChannelEvent listener) {

        mListener = listener;

        // The thread has to be started before getLooper can give the handler a looper.
        mHandlerThread = new HandlerThread("CastChannelHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Ends the background thread once the messages already posted to it are handled.
     */
    public void onDestroy() {
        // After this, Handler.post returns false, so messages that arrive later are not processed.
        mHandlerThread.quitSafely();
    }

    @Override
    public String getNamespace() {
        // The receiver must use the same namespace for messages to reach this channel.
        return "urn:x-cast:com.ixnenix.gym7";
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, final String msg) {
        // Parsing and listener calls are moved off the delivering thread and run one after another
        // in arrival order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GYMLog.d(TAG, "onMessageReceived, msg :" + msg);
                JSONObject result = null;
                try {
                    // Text that is not a JSON object leaves result null, and the message is
                    // dropped with no callback.
                    result = new JSONObject(msg);
                } catch (JSONException e) {
                }

                if (result != null) {
                    try {
                        // Each field is read in its own try, so a message may carry any mix. For
                        // example, {"timer":12,"playstate":2} gives onTimerUpdate(12), then
                        // onPlaystateUpdate(2), and no action.
                        int timerSec = result.getInt("timer");
                        mListener.onTimerUpdate(timerSec);
                    } catch (JSONException e) {
                    }
                }


                if (result != null) {
                    try {
                        int playstate = result.getInt("playstate");
                        mListener.onPlaystateUpdate(playstate);
                    } catch (JSONException e) {
                    }
                }

                try {
                    if (result != null) {
                        String action = result.getString("action");
                        // An action needs both "action" and "position"; if either is missing, no
                        // action callback fires, while timer and playstate are still handled.
                        int position = result.getInt("position");

                        if (action.equals(ACTION_PREPARE)) {
                            mListener.onActionPrepare(position);
                        } else if (action.equals(ACTION_SELECT)) {
                            mListener.onActionSelect(position);
                        } else if (action.equals(ACTION_START)) {
                            mListener.onActionStart(position);
                        } else if (action.equals(ACTION_STOP)) {
                            mListener.onActionStop(position);
                        }
                    }

                } catch (JSONException e) {
                }

            }
        });
    }

    public void sendExercises(List<IExercise> exercises) {
        JSONObject msg = new JSONObject();

        try {

            JSONArray ex = new JSONArray();
            for (IExercise exo : exercises) {
                ex.put(exo.toJson());
            }

            // On a fresh object, accumulate with a new key stores the value as a plain put would,
            // giving {"exercises":[...]}.
            msg.accumulate("exercises", ex);
            sendMessage(msg.toString());

        } catch (JSONException e) {
            // A JSONException thrown inside the try skips sendMessage, so nothing is sent for that
            // call; the same holds for every send method below.
            e.printStackTrace();
        }
    }

    public void sendInit(int currentPos, int repeatTotal) {
        JSONObject msg = new JSONObject();

        try {

            // Sent as {"repeat":N,"current_pos":P}, with no "action" key.
            msg.accumulate("repeat", repeatTotal);
            msg.accumulate("current_pos", currentPos);

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTogglePlayPause() {
        JSONObject msg = new JSONObject();

        try {

            msg.accumulate("action", "toggle_play_pause");

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendPrev(boolean toLimit) {
        JSONObject msg = new JSONObject();

        try {

            msg.accumulate("action", "prev");
            // "force" carries the toLimit flag; sendNext uses the same shape.
            msg.accumulate("force", toLimit);

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendNext(boolean toLimit) {
        JSONObject msg = new JSONObject();

        try {

            msg.accumulate("action", "next");
            msg.accumulate("force", toLimit);

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendRepeatTotal(int repeatTotal) {
        JSONObject msg = new JSONObject();

        try {

            // Uses the same "repeat" key as sendInit but leaves out current_pos.
            msg.accumulate("repeat", repeatTotal);

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendStop() {
        JSONObject msg = new JSONObject();

        try {

            msg.accumulate("action", "stop");

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendDestroy() {
        JSONObject msg = new JSONObject();

        try {

            // Tells the receiver to end the session; onDestroy is the separate local step that
            // ends the handler thread.
            msg.accumulate("action", "destroy");

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendTracks(List<Track> tracks) {
        JSONObject msg = new JSONObject();

        try {

            JSONArray trackArray = new JSONArray();
            for (Track track : tracks) {
                trackArray.put(track.toJson());
            }

            msg.accumulate("tracks", trackArray);

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendMusicOnOff(boolean canPlayMusique) {
        JSONObject msg = new JSONObject();

        try {

            // Sent as {"musicOnOff":true} or false.
            msg.accumulate("musicOnOff", canPlayMusique);

            sendMessage(msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(String message) {
        // All sends go through the ChromeCastHelper singleton rather than through this instance.
        ChromeCastHelper.getInstance().sendMessage(message);
    }
}
