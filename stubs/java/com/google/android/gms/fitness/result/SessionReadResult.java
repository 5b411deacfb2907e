/*
 * Stand-in for Google Play services' Fitness SessionReadResult: not the real library.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;

import java.util.List;

/**
 * Holds the session list and status exactly as passed and returns both unchanged.
 */
public class SessionReadResult {

    private final List<Session> mSessions;
    private final Status mStatus;

    public SessionReadResult(List<Session> sessions, Status status) {
        mSessions = sessions;
        mStatus = status;
    }

    public List<Session> getSessions() {
        return mSessions;
    }

    public Status getStatus() {
        return mStatus;
    }
}
