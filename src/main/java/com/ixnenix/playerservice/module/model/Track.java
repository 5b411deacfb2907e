/*
 * Pairs a track id with a preview URL in public fields and writes both to JSON under "id" and
 * "previewUrl".
 */
package com.ixnenix.playerservice.module.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {

    public String mId;
    public String mPreview;

    public Track(String id, String url) {
        mId = id;
        mPreview = url;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject res = new JSONObject();
        res.accumulate("id", mId);
        res.put("previewUrl", mPreview);
        return res;
    }
}
