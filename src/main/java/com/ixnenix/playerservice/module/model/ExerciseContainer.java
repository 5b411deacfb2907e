/*
 * Models a training session: a name, an ordered list of exercises and a list of reminder days,
 * held in a static registry keyed by session id. A session is obtained through getOrCreate and
 * then filled by parseFromJson, whose local JSON also carries reminders, or by parseFromParse,
 * which fetches the cloud row's exercises one by one. Exercises are resolved through
 * Exercise.getOrCreate, so sessions naming the same exercise id share one Exercise. toJson writes
 * the session back and stamps the update time. addDataToParseObject and updateCloud push name, id
 * and exercises to Parse, but not reminders.
 */
package com.ixnenix.playerservice.module.model;

import android.content.Context;
import android.text.TextUtils;

import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseContainer implements Serializable {


    public static final String DEFAULT_NAME = "New session";

    public static final String MY_ID_TAG = "myId";
    public static final String PARSE_ID_TAG = "objectId";
    public static final String NAME_TAG = "name";
    public static final String EXERCISES_TAG = "exercises";
    public static final String REMINDERS_TAG = "reminders";

    private static final String TAG = ExerciseContainer.class.getCanonicalName();
    public static final String CLASSIC_ID = "classicId";

    /**
     * Registry of sessions by id; getAllExercisesContainers, clearAll and delete act on it
     * directly.
     */
    private static final HashMap<String, ExerciseContainer> mMap = new HashMap<String, ExerciseContainer>();


    /**
     * Returns the map's live values view, so later getOrCreate, delete or clearAll calls change
     * what it shows.
     */
    public static Collection<ExerciseContainer> getAllExercisesContainers() {
        return mMap.values();
    }

    public static void clearAll(){
        mMap.clear();
    }

    public static void delete(String sessionId) {
        mMap.remove(sessionId);
    }

    public static ExerciseContainer getOrCreate(String id) {
        ExerciseContainer result = mMap.get(id);
        if(result==null){
            result = new ExerciseContainer(id);
            mMap.put(result.getId(), result);
        }
        return result;
    }

    public static ExerciseContainer get(String id) {
        return mMap.get(id);
    }

    private Date mUpdatedAt;
    private String mName;
    private List<IExercise> mExercises;
    private List<ReminderDay> mReminderDays;
    private String mId;

    /**
     * Starts with empty lists; the name stays null until a parse method or setName sets it, and
     * the update date until parseFromParse or toJson.
     */
    private ExerciseContainer(String id) {
        mId = id;
        mExercises = new ArrayList<IExercise>();
        mReminderDays = new ArrayList<>();
    }

    /**
     * Blocks while each exercise row is fetched from the server if it is not yet loaded. A failed
     * fetch throws after the earlier exercises were already added. Reminder days are not read
     * here, so the current ones stay.
     */
    public void parseFromParse(Context context, ParseObject fromParse) throws ParseException {
        GYMLog.d(TAG, "parseFromParse START");
        mUpdatedAt = fromParse.getUpdatedAt();
        GYMLog.d(TAG, "age, parseFromParse mUpdatedAt : " + mUpdatedAt);
        mName = fromParse.getString(NAME_TAG);
        GYMLog.d(TAG, "parseFromParse name : " + mName);
        mExercises = new ArrayList<IExercise>();
        GYMLog.d(TAG, "ExerciseContainer ctr with ParseObject, id : " + mId + ", name : " + mName);

        List<ParseObject> arrayOfExercises = fromParse.getList(EXERCISES_TAG);
        if (arrayOfExercises != null) {
            int size = arrayOfExercises.size();
            GYMLog.d(TAG, "nb of exercises : " + size);
            for (int i = 0; i < size; i++) {
                ParseObject exo = arrayOfExercises.get(i);
                GYMLog.d(TAG, "parseFromParse fetch exercise");
                exo.fetchIfNeeded();
                // Prefers the app's own myId and falls back to the Parse objectId for rows without
                // one.
                String id = exo.getString(Exercise.MY_ID_TAG);
                if(TextUtils.isEmpty(id)){
                    id = exo.getObjectId();
                }
                Exercise exercise = Exercise.getOrCreate(id);
                exercise.parseFromParse(context, exo);
                mExercises.add(exercise);
            }
        }
        GYMLog.d(TAG, "parseFromParse END");

    }

    /**
     * Replaces exercises and reminders. The name, exercises and reminders keys are all required,
     * and a missing one throws JSONException. If reminders is missing, the exercise list has
     * already been rebuilt by then.
     */
    public void parseFromJson(Context context, JSONObject fromJson) throws JSONException {
        GYMLog.d(TAG, "from Json :" + fromJson);

        mExercises = new ArrayList<IExercise>();
        mReminderDays = new ArrayList<>();
        mName = fromJson.getString(NAME_TAG);
        GYMLog.d(TAG, "from Json name :" + mName);
        JSONArray exercises = fromJson.getJSONArray(EXERCISES_TAG);
        int sizeEx = exercises.length();
        for (int i = 0; i < sizeEx; i++) {
            JSONObject json = exercises.getJSONObject(i);
            // Id order: myId, then objectId, then a newly generated id.
            String id = json.optString(Exercise.MY_ID_TAG, null);
            if(TextUtils.isEmpty(id)){
                id = json.optString(Exercise.PARSE_ID_TAG,Exercise.generateId());
            }
            Exercise exercise = Exercise.getOrCreate(id);
            exercise.parseFromJson(context, json);
            mExercises.add(exercise);
        }

        JSONArray reminderDays = fromJson.getJSONArray(REMINDERS_TAG);
        int sizeRe = reminderDays.length();
        for (int i = 0; i < sizeRe; i++) {
            JSONObject json = reminderDays.getJSONObject(i);
            // ReminderDay marks each day read from JSON as selected.
            ReminderDay day = new ReminderDay(json);
            mReminderDays.add(day);
        }
    }

    /**
     * Updates existing cloud Exercise rows, found by their myId column (an id that is no myId
     * there is taken as the row's objectId), and queues the saves with saveEventually.
     * Exercises with a null id are skipped.
     */
    public void updateCloud() throws ParseException {
        for (IExercise exo : getExercises()) {
            GYMLog.d(TAG, "updateCloud, update exo, with id : " + exo.getId());
            if(exo.getId()!=null) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
                query.whereEqualTo(Exercise.MY_ID_TAG, exo.getId());
                List<ParseObject> cloudExos = query.find();
                if (cloudExos.isEmpty()) {
                    cloudExos.add(ParseObject.createWithoutData("Exercise", exo.getId()));
                }
                // Every row that shares the myId gets the same data.
                for (ParseObject cloudExo : cloudExos) {
                    exo.addDataToParseObject(cloudExo);
                    cloudExo.saveEventually();
                }
            }
        }
    }


    /**
     * Writes name and id, plus a new Exercise object for each exercise, each with an ACL for the
     * current user; reminder days are not written.
     */
    public void addDataToParseObject(ParseObject obj) {
        obj.put(NAME_TAG, mName);
        obj.put(MY_ID_TAG, mId);
        GYMLog.d(TAG, "addDataToParseObject, id : " + mId);
        List <ParseObject> parseExo = new ArrayList<ParseObject>();
        for (IExercise exo : mExercises) {
            ParseObject parseObjEx = new ParseObject("Exercise");
            parseObjEx.setACL(new ParseACL(ParseUser.getCurrentUser()));
            exo.addDataToParseObject(parseObjEx);
            parseExo.add(parseObjEx);
        }
        obj.put(EXERCISES_TAG, parseExo);
    }

    /**
     * Clears before copying, so passing the list returned by getExercises leaves the session
     * empty.
     */
    public void replaceExercises(List<IExercise> exos) {
        mExercises.clear();
        mExercises.addAll(exos);
    }

    public String getName() {
        return mName;
    }

    public void setName(String newName) {
        mName = newName;
    }

    public void addExercises(List<IExercise> exos) {
        mExercises.addAll(exos);
    }

    /**
     * Returns the live list; changes made through it change the session.
     */
    public List<IExercise> getExercises() {
        return mExercises;
    }

    public String getId() {
        return mId;
    }

    public Date getUpdatedAtDate() {
        return mUpdatedAt;
    }

    /**
     * Sets the update date to now before serializing, so the call changes getUpdatedAtDate(); the
     * GMT calendar does not change the instant. Returns the JSON as a string.
     */
    public String toJson() throws JSONException {
        Calendar calendar =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        mUpdatedAt = calendar.getTime();
        GYMLog.d(TAG, "age, toJson mUpdatedAt: " + mUpdatedAt);
        JSONObject res = new JSONObject();
        res.accumulate(MY_ID_TAG, mId);

        res.accumulate(NAME_TAG, mName);
        JSONArray ex = new JSONArray();
        for(IExercise exo : mExercises ) {
           ex .put( exo.toJson());
        }
        res.accumulate(EXERCISES_TAG, ex);

        JSONArray reminders = new JSONArray();
        for(ReminderDay  day : mReminderDays){
            reminders.put(day.toJson());
        }
       res.accumulate(REMINDERS_TAG, reminders);

        GYMLog.d(TAG, "toJson :" + res.toString());

        return res.toString();


    }

    public List<ReminderDay> getReminderDays() {
        return mReminderDays;
    }

    /**
     * Millisecond time as text; unlike Exercise.generateId, two calls in the same millisecond
     * return the same id.
     */
    public static String generateId() {
        return "" + System.currentTimeMillis();
    }
}
