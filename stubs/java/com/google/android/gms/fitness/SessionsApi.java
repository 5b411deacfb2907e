/*
 * Stand-in for Google Play services' Fitness SessionsApi: not the real library; sessions are
 * kept on the device by StandInFitStore. Once the consent is revoked (ConfigApi.disableFit), it
 * refuses reads and recordings with a failed Status, as Play services does.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.google.android.gms.fitness.result.SessionStopResult;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SessionsApi {

    /** Play services' FitnessStatusCodes.NEEDS_OAUTH_PERMISSIONS. */
    private static final Status NEEDS_OAUTH_PERMISSIONS = new Status(5000, "NEEDS_OAUTH_PERMISSIONS");

    SessionsApi() {
    }

    public PendingResult<Status> startSession(GoogleApiClient client, Session session) {
        if (!StandInFitStore.hasConsent(client.getContext())) {
            return new PendingResult<>(NEEDS_OAUTH_PERMISSIONS);
        }
        StandInFitStore.addSession(client.getContext(), session);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Ends the active session with this identifier, or every active session when it is null. */
    public PendingResult<SessionStopResult> stopSession(GoogleApiClient client, String identifier) {
        if (!StandInFitStore.hasConsent(client.getContext())) {
            return new PendingResult<>(new SessionStopResult(NEEDS_OAUTH_PERMISSIONS));
        }
        StandInFitStore.stopSessions(client.getContext(), identifier, System.currentTimeMillis());
        return new PendingResult<>(new SessionStopResult(new Status(CommonStatusCodes.SUCCESS)));
    }

    /** Gives the kept sessions that overlap the request's time interval; refused, an empty list. */
    public PendingResult<SessionReadResult> readSession(GoogleApiClient client, SessionReadRequest request) {
        if (!StandInFitStore.hasConsent(client.getContext())) {
            return new PendingResult<>(new SessionReadResult(new ArrayList<Session>(), NEEDS_OAUTH_PERMISSIONS));
        }
        return new PendingResult<>(new SessionReadResult(
                StandInFitStore.readSessions(client.getContext(),
                        request.getStartTime(TimeUnit.MILLISECONDS), request.getEndTime(TimeUnit.MILLISECONDS)),
                new Status(CommonStatusCodes.SUCCESS)));
    }
}
