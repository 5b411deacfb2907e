package com.ixnenix.gym7.fragmentHandler;

import android.os.Handler;
import android.os.Looper;

import com.ixnenix.gym7.model.FitSession;
import com.ixnenix.mymodule.app.GYMLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads the last week of fitness sessions off the main thread.
 */
public class FitSessionFragmentHandlerHelper {
    public static final String MODE = "mode";
    /**
     * Values for the MODE intent extra. FitSessionFragmentHandler uses mode_not_persist_skip when
     * the extra is absent.
     */
    public static final int mode_not_persist_skip = 1;
    public static final int mode_persist_skip = 0;
    private static final String TAG = FitSessionFragmentHandlerHelper.class.getCanonicalName();

    public static interface FitSessionFragmentHandlerHelperEvent {
        public void onDataObtained();
    }

    /**
     * Fills the given list in place on the main thread, where the listener is then called. If the
     * result or its session list is null, the list is left untouched and the listener is never
     * called.
     */
    public void readSessions(final List<FitSession> sessions, final FitSessionFragmentHandlerHelperEvent listener, final GoogleApiClient googleApiClient) {

        new Thread("readGGfitSessionsThread") {
            @Override
            public void run() {
                GYMLog.i(TAG, "read fit  START Sessions");

                // Get a date to use for setting the time frame
                Calendar cal = Calendar.getInstance();
                Date now = new Date();
                cal.setTime(now);
                long endTime = cal.getTimeInMillis();
                // The window is one week back from now. For example, a read made on day 10 covers
                // day 3 to day 10.
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                long startTime = cal.getTimeInMillis();

                // Build a read request and execute it
                SessionReadRequest readRequest = new SessionReadRequest.Builder()
                        //Set time range for the request
                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        //Set the data type
                        .read(DataType.TYPE_ACTIVITY_SEGMENT)
                        .build();

                PendingResult<SessionReadResult> pendingResult =
                        Fitness.SessionsApi.readSession(googleApiClient, readRequest);
                // This blocks for up to 30 seconds, which is why the read runs on its own thread.
                SessionReadResult sessionReadResult =
                        pendingResult.await(30, TimeUnit.SECONDS);

                // Check for results
                if (sessionReadResult != null && sessionReadResult.getSessions() != null) {
                    GYMLog.i(TAG, "Session read was successful. Number " +
                            "of returned sessions is: "
                            + sessionReadResult.getSessions().size() + ", result : "
                            + sessionReadResult.getStatus().getStatusMessage());

                    // The sessions are gathered apart: the list given is the adapter's, which the
                    // main thread reads. It is cleared only after a usable result, so a failed read
                    // keeps the earlier entries.
                    final List<FitSession> read = new ArrayList<>();

                    for (Session session : sessionReadResult.getSessions()) {
                        FitSession fitSession = new FitSession();
                        fitSession.name = session.getName();
                        fitSession.startTime = session.getStartTime(TimeUnit.MILLISECONDS);
                        fitSession.endTime = session.getEndTime(TimeUnit.MILLISECONDS);
                        read.add(fitSession);
                    }

                    // Sorted by start time, newest first.
                    Collections.sort(read, new Comparator<FitSession>() {
                        public int compare(FitSession o1, FitSession o2) {
                            return (int) (o2.startTime - o1.startTime);
                        }
                    });

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sessions.clear();
                            sessions.addAll(read);
                            if (listener != null) {
                                listener.onDataObtained();
                            }
                        }
                    });
                }
            }
        }.start();

    }

}
