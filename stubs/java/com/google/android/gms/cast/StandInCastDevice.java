/*
 * Stand-in for a Cast device on the network and for the app's receiver running on it: not the
 * real library. It runs one receiver application at a time (with its session id), keeps its
 * volume, the channels registered on it, and every message it is sent.
 * A run or a test:
 *  - reads the messages sent to the receiver with StandInCastDevice.getSentMessages();
 *  - plays a message from the receiver with StandInCastDevice.deliverMessage(json), which hands it
 *    to each registered channel callback on the main thread;
 *  - makes the receiver application quit on the device with quitApplication();
 *  - drops the senders' connections for a moment with dropConnections().
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInCastDevice {

    /** The one Cast device the stand-in media router finds. */
    public static final CastDevice DEVICE = new CastDevice("standin-cast-device", "Stand-in Cast device");

    private static String mApplicationId;
    private static String mSessionId;
    private static double mVolume = 0.5;
    private static final Map<String, Cast.MessageReceivedCallback> mChannels = new LinkedHashMap<>();
    private static final List<String> mSentMessages = new ArrayList<>();
    /** The senders connected to the running application (launched or joined), with their listener. */
    private static final Map<GoogleApiClient, Cast.Listener> mSenders = new LinkedHashMap<>();
    /** Senders whose next connection attempt fails: their network to the device dropped. */
    private static final List<GoogleApiClient> mDropped = new ArrayList<>();

    private StandInCastDevice() {
    }

    /** @return a copy of the messages sent to the receiver, oldest first. */
    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(mSentMessages);
    }

    /**
     * The receiver sends this message: each registered channel callback gets it on the main
     * thread.
     *
     * @return false if no channel is registered (nobody will get it)
     */
    public static synchronized boolean deliverMessage(final String message) {
        final Map<String, Cast.MessageReceivedCallback> channels = new LinkedHashMap<>(mChannels);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Cast.MessageReceivedCallback> channel : channels.entrySet()) {
                    channel.getValue().onMessageReceived(DEVICE, channel.getKey(), message);
                }
            }
        });
        return !channels.isEmpty();
    }

    /**
     * The receiver application quits on the device (closed on the TV, or stopped by another
     * sender): each connected sender's Cast.Listener hears onApplicationDisconnected on the main
     * thread.
     *
     * @return false if no application was running
     */
    public static synchronized boolean quitApplication() {
        if (mApplicationId == null) {
            return false;
        }
        final List<Cast.Listener> listeners = new ArrayList<>(mSenders.values());
        stop(null, true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Cast.Listener listener : listeners) {
                    if (listener != null) {
                        listener.onApplicationDisconnected(0);
                    }
                }
            }
        });
        return true;
    }

    /**
     * The network between the senders and the device drops for a moment: each connected sender's
     * client loses its connection and its attempt to connect again fails with NETWORK_ERROR. The
     * receiver application keeps running, so its session can be joined again afterwards.
     */
    public static void dropConnections() {
        List<GoogleApiClient> clients;
        synchronized (StandInCastDevice.class) {
            clients = new ArrayList<>(mSenders.keySet());
            mSenders.clear();
            mDropped.addAll(clients);
        }
        for (GoogleApiClient client : clients) {
            client.disconnect();
            client.connect();
        }
    }

    /** Cast.API's connection check: null when the client may connect. */
    static synchronized ConnectionResult connect(GoogleApiClient client) {
        return mDropped.remove(client) ? new ConnectionResult(ConnectionResult.NETWORK_ERROR) : null;
    }

    /** A sender launched or joined the running application. */
    static synchronized void addSender(GoogleApiClient client, Cast.Listener listener) {
        mSenders.put(client, listener);
    }

    /** @return true if a new session was started, false if the running one was kept. */
    static synchronized boolean launch(String applicationId, boolean relaunchIfRunning) {
        if (applicationId.equals(mApplicationId) && !relaunchIfRunning) {
            return false;
        }
        mApplicationId = applicationId;
        mSessionId = UUID.randomUUID().toString();
        mSenders.clear();
        return true;
    }

    /** A null session id joins whatever session of the application is running. */
    static synchronized boolean canJoin(String applicationId, String sessionId) {
        return applicationId.equals(mApplicationId) && (sessionId == null || sessionId.equals(mSessionId));
    }

    /** Stops the running application; with a session id, only if it is that session's. */
    static synchronized boolean stop(String sessionId, boolean anySession) {
        if (mApplicationId == null || (!anySession && !mSessionId.equals(sessionId))) {
            return false;
        }
        mApplicationId = null;
        mSessionId = null;
        mSenders.clear();
        return true;
    }

    static synchronized String getApplicationId() {
        return mApplicationId;
    }

    static synchronized String getSessionId() {
        return mSessionId;
    }

    /** @return false when no receiver application runs to take the message. */
    static synchronized boolean receive(String message) {
        if (mApplicationId == null) {
            return false;
        }
        mSentMessages.add(message);
        return true;
    }

    static synchronized void setChannel(String namespace, Cast.MessageReceivedCallback callback) {
        mChannels.put(namespace, callback);
    }

    static synchronized void removeChannel(String namespace) {
        mChannels.remove(namespace);
    }

    static synchronized double getVolume() {
        return mVolume;
    }

    static synchronized void setVolume(double volume) {
        mVolume = volume;
    }
}
