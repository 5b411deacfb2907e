/*
 * Stand-in for Google Play services' GoogleApiClient: not the real library. There is no Play
 * services app to bind to: connect() asks each added Api whether it lets the client connect
 * (Api.Connector) and reports the outcome once, on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new LinkedHashMap<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api<?> api) {
            mApis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListeners.add(listener);
            return this;
        }

        /**
         * Here build() succeeds even when no api was added, and such a client then connects with
         * no failure. Play services' build() instead throws IllegalStateException when addApi()
         * was never called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    /**
     * Here the scopes are only stored, and connecting never looks at them. In Play services, the
     * added scopes decide what the user is asked to grant.
     */
    private final List<Scope> mScopes;
    private final CopyOnWriteArrayList<ConnectionCallbacks> mConnectionCallbacks;
    private final CopyOnWriteArrayList<OnConnectionFailedListener> mConnectionFailedListeners;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mConnected = false;
    private volatile boolean mConnecting = false;
    /** Bumped by connect() and disconnect(), so a disconnect cancels a connection in flight. */
    private int mAttempt = 0;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new LinkedHashMap<>(builder.mApis);
        mScopes = new ArrayList<>(builder.mScopes);
        mConnectionCallbacks = new CopyOnWriteArrayList<>(builder.mConnectionCallbacks);
        mConnectionFailedListeners = new CopyOnWriteArrayList<>(builder.mConnectionFailedListeners);
    }

    public synchronized void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        final int attempt = ++mAttempt;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(attempt);
            }
        });
    }

    private void finishConnect(int attempt) {
        ConnectionResult failure = null;
        synchronized (this) {
            if (attempt != mAttempt) {
                return;
            }
            mConnecting = false;
            for (Api<?> api : mApis.keySet()) {
                failure = api.connect(this);
                if (failure != null) {
                    break;
                }
            }
            mConnected = failure == null;
        }
        if (failure == null) {
            for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener listener : mConnectionFailedListeners) {
                listener.onConnectionFailed(failure);
            }
        }
    }

    public synchronized void disconnect() {
        mAttempt++;
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mConnectionFailedListeners.remove(listener);
    }

    /** Stand-in only: the context the client was built with, for the apis' local storage. */
    public Context getContext() {
        return mContext;
    }

    /** Stand-in only: the options given with addApi(api, options), or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }
}
