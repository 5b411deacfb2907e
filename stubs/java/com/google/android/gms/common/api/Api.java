/*
 * Stand-in for Google Play services' Api token: not the real library. Each Api may carry a
 * Connector that GoogleApiClient.connect() asks whether the client may connect.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public final class Api<O> {

    public interface Connector {
        /** @return null when the client may connect with this api, otherwise why not. */
        ConnectionResult connect(GoogleApiClient client);
    }

    private final String mName;
    private final Connector mConnector;

    public Api(String name, Connector connector) {
        mName = name;
        mConnector = connector;
    }

    ConnectionResult connect(GoogleApiClient client) {
        return mConnector != null ? mConnector.connect(client) : null;
    }

    @Override
    public String toString() {
        return mName;
    }
}
