/*
 * Models a workout exercise and keeps each instance in a static registry keyed by id, so sessions
 * that name the same id share one object. Instances come either from the public constructor, which
 * builds an id from the name and registers itself, or from getOrCreate followed by parseFromJson
 * or parseFromParse. The parse methods read only name and duration. Image, texts and category are
 * looked up by name in static tables that initTexts fills from resources, so initTexts must run
 * first. toJson writes these derived fields too, while addDataToParseObject sends only id, name
 * and duration.
 */
package com.ixnenix.playerservice.module.model;

import android.content.Context;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.R;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Exercise implements IExercise {
    private static final long serialVersionUID = -8324355780127999223L;

    public static final String MY_ID_TAG = "myId";
    public static final String PARSE_ID_TAG = "objectId";
    public static final String NAME_TAG = "name";
    public static final String RES_NAME_TAG = "resName";
    public static final String DESCRIPTION_TAG = "description";
    public static final String LONG_DESCRIPTION_TAG = "long_description";
    public static final String DURATION_TAG = "duration";
    public static final String CATEGORIE_TAG = "categorie";
    public static final String COLOR_TAG = "color";


    private static final String TAG = Exercise.class.getCanonicalName();

    /**
     * Seconds given by the Context constructor; parsed exercises take their duration from the data
     * instead.
     */
    private static final int CLASSIC_DURATION_SEC = 30;

    /**
     * Registry of exercises by id, used by getOrCreate, get and the public constructor; this class
     * never removes entries.
     */
    private static final HashMap<String, Exercise> mMap = new HashMap<String, Exercise>();

    /**
     * Lookup tables keyed by exercise name such as "exo1", filled by initTexts; a name missing
     * from them leaves the derived fields null.
     */
    private static final Map<String, String> mDesriptionMap = new HashMap<String, String>();
    private static final Map<String, String> mShortDesriptionMap = new HashMap<String, String>();
    private static final Map<String, String> mImageResNameMap = new HashMap<String, String>();
    private static final Map<String, Categorie> mCategorieMap = new HashMap<String, Categorie>();

    /**
     * The last id given by generateId.
     */
    private static long mLastGeneratedId;

    private String mName;
    private String mDescription;
    private String mShortDescription;

    private int mDuration;
    private String mId;
    private Categorie mCategorie;
    /**
     * Drawable id resolved from mImageResName through Resources.getIdentifier; it is 0 when no
     * drawable has that name.
     */
    private int mResId;
    private String mImageResName;

    /**
     * Returns the registered exercise for id, or registers a new one whose fields stay null, with
     * duration 0, until a parse method fills them.
     */
    public static Exercise getOrCreate(String id) {
        Exercise result = mMap.get(id);
        if(result==null){
            result = new Exercise(id);
            mMap.put(result.getId(), result);
        }
        return result;
    }

    public static Exercise get(String id) {
        return mMap.get(id);
    }

    private Exercise(String id) {
        mId = id;
    }
    /**
     * Builds an exercise from a name in the lookup tables. For example, "exo3" gets id
     * "myId_exo3", image "visuel_03", category ARM and 30 seconds. It replaces any exercise
     * already registered under that id.
     */
    public Exercise(Context context, String name) {
        mId = "myId_" + name;
        GYMLog.d(TAG, "Exercise ctr, id : " + mId );

        mName = name;

        mImageResName = mImageResNameMap.get(mName);
        mDescription = mDesriptionMap.get(mName);
        mShortDescription = mShortDesriptionMap.get(mName);
        mCategorie = mCategorieMap.get(mName);

        mResId =  context.getResources().getIdentifier(mImageResName, "drawable", context.getPackageName());
        mDuration = CLASSIC_DURATION_SEC;

        mMap.put(mId, this);
    }

    /**
     * Reads name and duration, then derives category, image, resource id and texts again from the
     * name. On a JSONException the stack trace is printed and fields not yet reached keep their
     * old values. For example, a missing duration leaves the new name with the old category, image
     * and texts.
     */
    public void parseFromJson(Context context, JSONObject fromJson) {
        GYMLog.d(TAG, "parseFromJson, id : " + mId);

        try {
            mName = fromJson.getString(NAME_TAG);
            mDuration = fromJson.getInt(DURATION_TAG);
            mCategorie = mCategorieMap.get(mName);
            mImageResName = mImageResNameMap.get(mName);
            mResId = context.getResources().getIdentifier(mImageResName, "drawable", context.getPackageName());
            mDescription = mDesriptionMap.get(mName);
            mShortDescription = mShortDesriptionMap.get(mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same derivation as parseFromJson, but reading name and duration from a Parse row;
     * description, category and image never come from the row.
     */
    public void parseFromParse(Context context, ParseObject fromParse) {
        GYMLog.d(TAG, "parseFromParse, id : " + mId);

        mName = fromParse.getString(NAME_TAG);
        mDuration = fromParse.getInt(DURATION_TAG);

        mCategorie = mCategorieMap.get(mName);
        mImageResName = mImageResNameMap.get(mName);
        mResId = context.getResources().getIdentifier(mImageResName, "drawable", context.getPackageName());
        mDescription = mDesriptionMap.get(mName);
        mShortDescription = mShortDesriptionMap.get(mName);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setDurationSec(int duration){
        mDuration = duration;
    }
    @Override
    public int getDurationSec() {
        return mDuration;
    }
    @Override
    public int getImageResId() {
        return mResId;
    }
    @Override
    public String getImageResName() {
        return mImageResName;
    }

    /**
     * Returns the short text; getLongDescription returns the long one, and toJson stores them
     * under description and long_description.
     */
    @Override
    public String getDescription() {
        return mShortDescription;
    }

    @Override
    public String getLongDescription() {return mDescription;}

    /**
     * Dereferences the category, so the name must be one that initTexts put in the category table.
     */
    @Override
    public int getBgColor() {
        return mCategorie.getColor();
    }
    @Override
    public Categorie getCategorie() {
        return mCategorie;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Writes the whole state, including the fields derived from the name, and needs a non-null
     * category. A JSONException is printed and the partly filled object is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.accumulate(MY_ID_TAG, mId);
            res.accumulate(NAME_TAG, mName);
            res.accumulate(DESCRIPTION_TAG, mShortDescription);
            res.accumulate(LONG_DESCRIPTION_TAG, mDescription);
            res.accumulate(DURATION_TAG, getDurationSec());
            res.accumulate(CATEGORIE_TAG, getCategorie().name());
            res.accumulate(RES_NAME_TAG, mImageResName);
            // Only the low 24 bits are kept: ARM's 0xFF9C27B0 becomes 0x9C27B0, stored as
            // 10233776.
            res.accumulate(COLOR_TAG, getCategorie().getColor() & 0xFFFFFF);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Only id, name and duration go to the row; readers rebuild the rest from the name, as
     * parseFromParse does.
     */
    @Override
    public void addDataToParseObject(ParseObject obj){
        GYMLog.d(TAG, "parseFromParse, id : " + mId + ", name : " +  mName);
        obj.put(MY_ID_TAG, mId);
        obj.put(NAME_TAG, mName);
        obj.put(DURATION_TAG, getDurationSec());
    }




    /**
     * Fills the name-keyed tables from the Context's string resources and from fixed drawable
     * names. It must run before exercises are built or parsed. A second call overwrites every
     * entry, for example with texts from a Context in another locale.
     */
    public static void initTexts(Context context) {
        mDesriptionMap.put("exo1", context.getString(R.string.exo_description_01));
        mDesriptionMap.put("exo2", context.getString(R.string.exo_description_02));
        mDesriptionMap.put("exo3", context.getString(R.string.exo_description_03));
        mDesriptionMap.put("exo4", context.getString(R.string.exo_description_04));
        mDesriptionMap.put("exo5", context.getString(R.string.exo_description_05));
        mDesriptionMap.put("exo6", context.getString(R.string.exo_description_06));
        mDesriptionMap.put("exo7", context.getString(R.string.exo_description_07));
        mDesriptionMap.put("exo8", context.getString(R.string.exo_description_08));
        mDesriptionMap.put("exo9", context.getString(R.string.exo_description_09));
        mDesriptionMap.put("exo10", context.getString(R.string.exo_description_10));
        mDesriptionMap.put("exo11", context.getString(R.string.exo_description_11));
        mDesriptionMap.put("exo12", context.getString(R.string.exo_description_12));
        mDesriptionMap.put("exo13", context.getString(R.string.exo_description_13));


        mShortDesriptionMap.put("exo1", context.getString(R.string.exo_short_description_01));
        mShortDesriptionMap.put("exo2", context.getString(R.string.exo_short_description_02));
        mShortDesriptionMap.put("exo3", context.getString(R.string.exo_short_description_03));
        mShortDesriptionMap.put("exo4", context.getString(R.string.exo_short_description_04));
        mShortDesriptionMap.put("exo5", context.getString(R.string.exo_short_description_05));
        mShortDesriptionMap.put("exo6", context.getString(R.string.exo_short_description_06));
        mShortDesriptionMap.put("exo7", context.getString(R.string.exo_short_description_07));
        mShortDesriptionMap.put("exo8", context.getString(R.string.exo_short_description_08));
        mShortDesriptionMap.put("exo9", context.getString(R.string.exo_short_description_09));
        mShortDesriptionMap.put("exo10", context.getString(R.string.exo_short_description_10));
        mShortDesriptionMap.put("exo11", context.getString(R.string.exo_short_description_11));
        mShortDesriptionMap.put("exo12", context.getString(R.string.exo_short_description_12));
        mShortDesriptionMap.put("exo13", context.getString(R.string.exo_short_description_13));


        mImageResNameMap.put("exo1", "visuel_01");
        mImageResNameMap.put("exo2", "visuel_02");
        mImageResNameMap.put("exo3", "visuel_03");
        mImageResNameMap.put("exo4", "visuel_04");
        mImageResNameMap.put("exo5", "visuel_05");
        mImageResNameMap.put("exo6", "visuel_06");
        mImageResNameMap.put("exo7", "visuel_07");
        mImageResNameMap.put("exo8", "visuel_08");
        mImageResNameMap.put("exo9", "visuel_09");
        mImageResNameMap.put("exo10", "visuel_10");
        mImageResNameMap.put("exo11", "visuel_11");
        mImageResNameMap.put("exo12", "visuel_12");
        mImageResNameMap.put("exo13", "visuel_12");

        // Categories cycle BODY, LEG, ARM, ABS across exo1 to exo12.
        mCategorieMap.put("exo1", Categorie.BODY);
        mCategorieMap.put("exo2", Categorie.LEG);
        mCategorieMap.put("exo3", Categorie.ARM);
        mCategorieMap.put("exo4", Categorie.ABS);
        mCategorieMap.put("exo5", Categorie.BODY);
        mCategorieMap.put("exo6", Categorie.LEG);
        mCategorieMap.put("exo7", Categorie.ARM);
        mCategorieMap.put("exo8", Categorie.ABS);
        mCategorieMap.put("exo9", Categorie.BODY);
        mCategorieMap.put("exo10", Categorie.LEG);
        mCategorieMap.put("exo11", Categorie.ARM);
        mCategorieMap.put("exo12", Categorie.ABS);
        mCategorieMap.put("exo13", Categorie.ABS);
    }

    /**
     * The id is the current time in milliseconds as a decimal string; a call in the same
     * millisecond as the one before takes the next number, so each call returns a new id.
     */
    public static synchronized String generateId(){
        // Example: with last id 1000 and clock 1000 the result is 1001; with clock 2000 it is
        // 2000, so ids keep rising even if the clock steps back.
        mLastGeneratedId = Math.max(mLastGeneratedId + 1, System.currentTimeMillis());
        return ""+mLastGeneratedId;
    }


}
