/*
 * Holds one weekday reminder: a day, a time in hours and minutes, and a selected flag. Days built
 * from JSON or Parse start selected, while the int constructor starts unselected at 00:00. toJson
 * and addDataToParseObject write day, hours and minutes but not the flag, so a deselected day read
 * back comes out selected.
 */
package com.ixnenix.playerservice.module.model;

import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseObject;

import java.io.Serializable;
import java.text.DateFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDay implements Serializable {

    /**
     * Short weekday names of the default locale at class load, indexed by the Calendar day
     * constants 1 (Sunday) to 7 (Saturday).
     */
    private static String[] mNamesOfDays = DateFormatSymbols.getInstance().getShortWeekdays();
    private static final String TAG =  ReminderDay.class.getCanonicalName();
    private boolean mIsSet = false;
    private int mHours;
    private int mMinutes;
    private int mDay;

    public ReminderDay(int day){
        mDay = day;
    }

    public ReminderDay(ParseObject day) {
        GYMLog.d(TAG, "ReminderDay ctr parse");
        mDay =  day.getInt("day");
        mHours =  day.getInt("hours");
        mMinutes =  day.getInt("minutes");
        mIsSet = true;
    }

    /**
     * Throws JSONException if day, hours or minutes is missing.
     */
    public ReminderDay(JSONObject day) throws JSONException {
        mDay =  day.getInt("day");
        mHours =  day.getInt("hours");
        mMinutes =  day.getInt("minutes");
        mIsSet = true;
    }

    /**
     * mDay must be a Calendar day constant; 2 gives Monday's short name, and values above 7 or
     * below 0 throw ArrayIndexOutOfBoundsException.
     */
    public String getDayShortName(){
        return mNamesOfDays[mDay];
    }

    public boolean isSelected(){
        return mIsSet;
    }

    public void select(boolean select) {
        mIsSet = select;
    }

    public void setTime(int hours, int minutes){
        mHours = hours;
        mMinutes = minutes;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public int getHours() {
        return mHours;
    }

    public int getDay() {
        return mDay;
    }



    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("day", mDay);
            res.put("hours", mHours);
            res.put("minutes", mMinutes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    public void addDataToParseObject(ParseObject obj){
        obj.put("day", mDay);
        obj.put("hours", mHours);
        obj.put("minutes", mMinutes);
    }
}
