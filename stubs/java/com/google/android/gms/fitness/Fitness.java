/*
 * Stand-in for Google Play services' Fitness entry point: not the real library. A client with a
 * Fitness api connects only once the user's consent is kept on the device (StandInFitStore);
 * before that it fails with SIGN_IN_REQUIRED and a resolution that grants the consent.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Fitness {

    private static final Api.Connector CONSENT_CONNECTOR = new Api.Connector() {
        @Override
        public ConnectionResult connect(GoogleApiClient client) {
            if (StandInFitStore.hasConsent(client.getContext())) {
                return null;
            }
            return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new ConnectionResult.Resolution() {
                @Override
                public void resolve(Context context) {
                    StandInFitStore.grantConsent(context);
                }
            });
        }
    };

    public static final Api<Void> SESSIONS_API = new Api<>("Fitness.SESSIONS_API", CONSENT_CONNECTOR);
    public static final Api<Void> CONFIG_API = new Api<>("Fitness.CONFIG_API", CONSENT_CONNECTOR);
    public static final Scope SCOPE_ACTIVITY_READ_WRITE = new Scope("https://www.googleapis.com/auth/fitness.activity.write");

    public static final SessionsApi SessionsApi = new SessionsApi();
    public static final ConfigApi ConfigApi = new ConfigApi();
}
