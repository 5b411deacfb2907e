/*
 * Overwrites the file for one container with its current JSON, at path + "/" + id. A slash is
 * always inserted, even when path already ends with one. A JSON failure surfaces as an
 * IOException, and a write error still closes the file.
 */
package com.ixnenix.gym7.cache;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;

import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;

public class UpdateContainerRequestRequest extends RequestTask<Void>{
    private final static String TAG = UpdateContainerRequestRequest.class.getCanonicalName();
    private ExerciseContainer mContainer;
    private String mPath;
    public UpdateContainerRequestRequest(String path, ExerciseContainer containerToSave,RequestListener<Void> listener){
        super(listener);
        mContainer=containerToSave;
        // Unlike the save and delete requests, this does not check for a trailing slash.
        mPath=path+"/"+mContainer.getId();
    }

    @Override
    public Void doSpecificWork() throws IOException, ParseException {
        GYMLog.d(TAG,"doSpecificWork START --> for path : "+mPath+", session name : "+mContainer.getName());


        FileWriter writer;
        try {
            // The JSON is made first: FileWriter creates the file if absent and truncates it otherwise.
            String str =mContainer.toJson();
            writer = new FileWriter(mPath);
            try {
                writer.write(str);
            } finally {
                writer.close();
            }
        } catch (JSONException e1) {
            // Wrapped so the failure travels through the IOException that doSpecificWork declares.
            throw new IOException(e1);
        }

        return null;
    }
}
