/*
 * Stand-in for Google Play services' Fitness SessionReadRequest: not the real library; the
 * stand-in store answers by time interval only.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class SessionReadRequest {

    private final long mStartTimeMillis;
    private final long mEndTimeMillis;

    private SessionReadRequest(Builder builder) {
        mStartTimeMillis = builder.mStartTimeMillis;
        mEndTimeMillis = builder.mEndTimeMillis;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {

        private long mStartTimeMillis;
        private long mEndTimeMillis;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            mStartTimeMillis = timeUnit.toMillis(startTime);
            mEndTimeMillis = timeUnit.toMillis(endTime);
            return this;
        }

        /** The stand-in keeps only sessions, so the data type asked for changes nothing. */
        public Builder read(DataType dataType) {
            return this;
        }

        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
