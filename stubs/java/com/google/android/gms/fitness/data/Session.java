/*
 * Stand-in for Google Play services' Fitness Session: not the real library. An end time of 0
 * means the session is still active.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {

    private final String mName;
    private final String mIdentifier;
    private final String mDescription;
    private final String mActivity;
    private final long mStartTimeMillis;
    private final long mEndTimeMillis;

    private Session(Builder builder) {
        mName = builder.mName;
        mIdentifier = builder.mIdentifier;
        mDescription = builder.mDescription;
        mActivity = builder.mActivity;
        mStartTimeMillis = builder.mStartTimeMillis;
        mEndTimeMillis = builder.mEndTimeMillis;
    }

    public String getName() {
        return mName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getActivity() {
        return mActivity;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {

        private String mName;
        private String mIdentifier;
        private String mDescription;
        private String mActivity;
        private long mStartTimeMillis;
        private long mEndTimeMillis;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            mStartTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            mEndTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        /**
         * This stub builds with no checks. Play services' builder rejects a session that has no
         * positive start time, or whose end time is set but not after its start.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
