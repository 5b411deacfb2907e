/*
 * Stand-in for Google Play services' Fitness SessionStopResult: not the real library.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;

public class SessionStopResult {

    private final Status mStatus;

    public SessionStopResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
