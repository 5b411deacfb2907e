/*
 * Stand-in for Google Play services' Cast API: not the real library. Cast.CastApi talks to the
 * one stand-in device (StandInCastDevice): launch/join/stop its receiver application, send it
 * messages, register channels, read and set its volume. Results come as PendingResults; the
 * device's status and volume reports reach the client's Cast.Listener on the main thread.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Imitates the Cast API on the single StandInCastDevice. Each CastApi call reads or changes that
 * device's shared static state. The client's Cast.Listener, found through the CastOptions it
 * connected with, receives status and volume callbacks posted to the main thread. Results come
 * back as PendingResults built before the call returns, unlike the real API, which completes them
 * only after the device answers.
 */
public final class Cast {

    /** Status code of the real CastStatusCodes.APPLICATION_NOT_RUNNING. */
    private static final int APPLICATION_NOT_RUNNING = 2005;

    /** A client connects unless its network to the device just dropped (StandInCastDevice). */
    public static final Api<CastOptions> API = new Api<>("Cast.API", new Api.Connector() {
        @Override
        public ConnectionResult connect(GoogleApiClient client) {
            return StandInCastDevice.connect(client);
        }
    });

    public static final CastApi CastApi = new StandInCastApi();

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationStatusChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    public interface ApplicationConnectionResult {
        Status getStatus();

        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }

    public static final class CastOptions {

        private final CastDevice mCastDevice;
        private final Listener mListener;

        private CastOptions(Builder builder) {
            mCastDevice = builder.mCastDevice;
            mListener = builder.mListener;
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public static final class Builder {

            private final CastDevice mCastDevice;
            private final Listener mListener;

            private Builder(CastDevice castDevice, Listener castListener) {
                mCastDevice = castDevice;
                mListener = castListener;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }

    public interface CastApi {

        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId);

        PendingResult<Status> stopApplication(GoogleApiClient client);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

        void requestStatus(GoogleApiClient client) throws IOException;

        double getVolume(GoogleApiClient client);

        void setVolume(GoogleApiClient client, double volume) throws IOException;

        String getApplicationStatus(GoogleApiClient client);
    }

    private static final class StandInCastApi implements CastApi {

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
            boolean wasLaunched = StandInCastDevice.launch(applicationId, relaunchIfRunning);
            StandInCastDevice.addSender(client, listenerOf(client));
            return new PendingResult<ApplicationConnectionResult>(connectedResult(wasLaunched));
        }

        @Override
        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId) {
            if (!StandInCastDevice.canJoin(applicationId, sessionId)) {
                return new PendingResult<ApplicationConnectionResult>(
                        new StandInConnectionResult(new Status(APPLICATION_NOT_RUNNING), null, null, null, false));
            }
            StandInCastDevice.addSender(client, listenerOf(client));
            return new PendingResult<ApplicationConnectionResult>(connectedResult(false));
        }

        private ApplicationConnectionResult connectedResult(boolean wasLaunched) {
            return new StandInConnectionResult(new Status(CommonStatusCodes.SUCCESS),
                    new ApplicationMetadata(StandInCastDevice.getApplicationId()),
                    applicationStatus(), StandInCastDevice.getSessionId(), wasLaunched);
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client) {
            return statusResult(StandInCastDevice.stop(null, true));
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return statusResult(StandInCastDevice.stop(sessionId, false));
        }

        @Override
        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            // The namespace argument is ignored here, so the device records the message whichever
            // channel it names, whereas the real API sends it on that namespace.
            return statusResult(StandInCastDevice.receive(message));
        }

        private PendingResult<Status> statusResult(boolean success) {
            return new PendingResult<>(new Status(success ? CommonStatusCodes.SUCCESS : APPLICATION_NOT_RUNNING));
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            StandInCastDevice.setChannel(namespace, callbacks);
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
            StandInCastDevice.removeChannel(namespace);
        }

        /** The device answers with its application status and its volume. */
        @Override
        public void requestStatus(GoogleApiClient client) throws IOException {
            final Listener listener = listenerOf(client);
            if (listener != null) {
                // Both callbacks are posted at once, with no exchange with the device, and nothing
                // is posted when the client connected without CastOptions.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApplicationStatusChanged();
                        listener.onVolumeChanged();
                    }
                });
            }
        }

        @Override
        public double getVolume(GoogleApiClient client) {
            return StandInCastDevice.getVolume();
        }

        @Override
        public void setVolume(GoogleApiClient client, double volume) throws IOException {
            StandInCastDevice.setVolume(volume);
            final Listener listener = listenerOf(client);
            if (listener != null) {
                // The volume is stored without any range check, and the listener is told of the
                // change even though no device reported it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVolumeChanged();
                    }
                });
            }
        }

        @Override
        public String getApplicationStatus(GoogleApiClient client) {
            return applicationStatus();
        }

        /** The stand-in receiver's status text: whether it runs an application. */
        private String applicationStatus() {
            return StandInCastDevice.getApplicationId() != null ? "Running" : null;
        }

        private Listener listenerOf(GoogleApiClient client) {
            CastOptions options = client.getApiOptions(API);
            return options != null ? options.mListener : null;
        }
    }

    private static final class StandInConnectionResult implements ApplicationConnectionResult {

        private final Status mStatus;
        private final ApplicationMetadata mApplicationMetadata;
        private final String mApplicationStatus;
        private final String mSessionId;
        private final boolean mWasLaunched;

        StandInConnectionResult(Status status, ApplicationMetadata applicationMetadata, String applicationStatus,
                String sessionId, boolean wasLaunched) {
            mStatus = status;
            mApplicationMetadata = applicationMetadata;
            mApplicationStatus = applicationStatus;
            mSessionId = sessionId;
            mWasLaunched = wasLaunched;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public ApplicationMetadata getApplicationMetadata() {
            return mApplicationMetadata;
        }

        @Override
        public String getApplicationStatus() {
            return mApplicationStatus;
        }

        @Override
        public String getSessionId() {
            return mSessionId;
        }

        @Override
        public boolean getWasLaunched() {
            return mWasLaunched;
        }

        @Override
        public String toString() {
            return "ApplicationConnectionResult{status=" + mStatus + ", sessionId=" + mSessionId + "}";
        }
    }
}
