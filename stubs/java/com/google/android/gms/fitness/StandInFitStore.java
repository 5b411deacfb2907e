/*
 * Stand-in for the Google Fit store of the user's account: not the real library. Keeps on the
 * device, in SharedPreferences, whether the user consented to the app's Fit access and the
 * sessions the app recorded (as a JSON array).
 */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps Fit consent and recorded sessions in private SharedPreferences, rewriting the whole JSON
 * session list on each change. An end time of 0 marks a running session: stopSessions gives its
 * end time to each running session whose identifier matches, or to all of them when the identifier
 * is null, and readSessions treats such a session as open-ended. The synchronized methods
 * serialise these load-modify-save passes, and stored sessions that cannot be parsed make load
 * throw IllegalStateException.
 */
public final class StandInFitStore {

    private static final String PREFS_NAME = "gms-standin-fitness";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_SESSIONS = "sessions";

    private StandInFitStore() {
    }

    public static boolean hasConsent(Context context) {
        return getPrefs(context).getBoolean(KEY_CONSENT, false);
    }

    /** What accepting the consent screen does; a test may also call it to start consented. */
    public static void grantConsent(Context context) {
        getPrefs(context).edit().putBoolean(KEY_CONSENT, true).commit();
    }

    static void revokeConsent(Context context) {
        getPrefs(context).edit().putBoolean(KEY_CONSENT, false).commit();
    }

    static synchronized void addSession(Context context, Session session) {
        List<Session> sessions = load(context);
        sessions.add(session);
        save(context, sessions);
    }

    static synchronized void stopSessions(Context context, String identifier, long endMillis) {
        List<Session> sessions = load(context);
        for (int i = 0; i < sessions.size(); i++) {
            Session session = sessions.get(i);
            if (session.getEndTime(TimeUnit.MILLISECONDS) == 0
                    && (identifier == null || identifier.equals(session.getIdentifier()))) {
                sessions.set(i, copy(session).setEndTime(endMillis, TimeUnit.MILLISECONDS).build());
            }
        }
        save(context, sessions);
    }

    /** Sessions overlapping [startMillis, endMillis]; a session still active has no end. */
    static synchronized List<Session> readSessions(Context context, long startMillis, long endMillis) {
        List<Session> result = new ArrayList<>();
        for (Session session : load(context)) {
            long end = session.getEndTime(TimeUnit.MILLISECONDS);
            if (session.getStartTime(TimeUnit.MILLISECONDS) <= endMillis && (end == 0 || end >= startMillis)) {
                result.add(session);
            }
        }
        return result;
    }

    private static Session.Builder copy(Session session) {
        return new Session.Builder()
                .setName(session.getName())
                .setIdentifier(session.getIdentifier())
                .setDescription(session.getDescription())
                .setActivity(session.getActivity())
                .setStartTime(session.getStartTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)
                .setEndTime(session.getEndTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
    }

    private static List<Session> load(Context context) {
        List<Session> sessions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getPrefs(context).getString(KEY_SESSIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                sessions.add(new Session.Builder()
                        .setName(json.optString("name", null))
                        .setIdentifier(json.optString("identifier", null))
                        .setDescription(json.optString("description", null))
                        .setActivity(json.optString("activity", null))
                        .setStartTime(json.getLong("startTime"), TimeUnit.MILLISECONDS)
                        .setEndTime(json.getLong("endTime"), TimeUnit.MILLISECONDS)
                        .build());
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Corrupt stored Fit sessions", e);
        }
        return sessions;
    }

    private static void save(Context context, List<Session> sessions) {
        JSONArray array = new JSONArray();
        try {
            for (Session session : sessions) {
                JSONObject json = new JSONObject();
                json.put("name", session.getName());
                json.put("identifier", session.getIdentifier());
                json.put("description", session.getDescription());
                json.put("activity", session.getActivity());
                json.put("startTime", session.getStartTime(TimeUnit.MILLISECONDS));
                json.put("endTime", session.getEndTime(TimeUnit.MILLISECONDS));
                array.put(json);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getPrefs(context).edit().putString(KEY_SESSIONS, array.toString()).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
