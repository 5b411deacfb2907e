/*
 * Value holder filled once through the constructor and read through getters; with no setters, the
 * values are fixed at construction.
 */
package com.ixnenix.playerservice.module.model;

/**
 * Holds the display information of the exercise currently being played.
 */
public class MediaInfo {

    private long mExerciseDuration;
    private String mExerciseTitle;
    private String mExerciseDescription;
    private int mImageResId;
    private String mExerciseProgress;
    private String mSessionName;
    private int mBgColor;

    /**
     * Argument order differs from field order: title, description, session name, image resource
     * id, background colour, then duration; swapping the two ints still compiles.
     */
    public MediaInfo(String exoTitle,
                     String exoDescription,
                     String sessionName,
                     int resId,
                     int bgColor,
                     long duration) {
        mExerciseTitle = exoTitle;
        mExerciseDescription = exoDescription;
        mSessionName = sessionName;
        mExerciseDuration = duration;
        mImageResId = resId;
        mBgColor = bgColor;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public int getBackgroundColor() { return mBgColor; }

    public String getExerciseName() {
        return mExerciseTitle;
    }

    public String getExerciseDescription() {
        return mExerciseDescription;
    }

    public String getSessionName() {
        return mSessionName;
    }

    public long getExerciseDuration() {
        return mExerciseDuration;
    }
}
