/*
 * Contract for an exercise: display data, a settable duration in seconds, a category, and
 * conversion to JSON and to Parse rows.
 */
package com.ixnenix.playerservice.module.model;

import com.parse.ParseObject;

import java.io.Serializable;

import org.json.JSONObject;

public interface IExercise extends Serializable {

    /**
     * Each category pairs an opaque ARGB colour (top byte 0xFF) with a display label;
     * Exercise.getBgColor returns the colour unchanged.
     */
    enum Categorie {
        ARM(0xFF9C27B0, "Upper body"),
        LEG(0xFF8BC34A, "Lower body"),
        ABS(0xFFFFC107, "Core"),
        BODY(0xFF2196F3, "Total body");

        private  int mColor;
        private  String mDescription;

        Categorie(int color, String description) {
            mColor = color;
            mDescription = description;
        }
        public int getColor() {
            return mColor;
        }
        public String getDescription() {
            return mDescription;
        }
    }

    public String getName();

    public void setDurationSec(int duration);
    public int getDurationSec();

    public int getImageResId();

    public  String getImageResName();

    public String getDescription();

    public String getLongDescription();

    public int getBgColor();

    public Categorie getCategorie();

    public String getId();

    public JSONObject toJson();

    public void addDataToParseObject(ParseObject obj);

}
