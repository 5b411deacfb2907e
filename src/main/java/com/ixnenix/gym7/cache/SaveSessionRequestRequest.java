/*
 * Writes one container as JSON to a file named by its id in a directory, creating the file when
 * absent. The path is joined with exactly one slash, so "dir" and "dir/" both give "dir/<id>". A
 * container whose id is null leaves mPath null, and then nothing is written.
 */
package com.ixnenix.gym7.cache;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;

public class SaveSessionRequestRequest extends RequestTask<Void>{
    private final static String TAG =SaveSessionRequestRequest.class.getCanonicalName();
    private ExerciseContainer mContainer;
    private String mPath;
    public SaveSessionRequestRequest(String path,ExerciseContainer containerToSave,RequestListener<Void> listener){
        super(listener);
        mContainer=containerToSave;
        if(mContainer.getId()!=null) {
            if (path.endsWith("/")) {
                mPath = path + mContainer.getId();
            } else {
                mPath = path + "/" + mContainer.getId();
            }
        }
    }

    @Override
    public Void doSpecificWork() throws IOException, ParseException {
        GYMLog.d(TAG,"doSpecificWork START --> for path : "+mPath+", name : "+mContainer.getName());

        if(mPath!=null){
            File file = new File(mPath);
            // Creates an empty file if none exists and does nothing otherwise.
            file.createNewFile();
            FileWriter writer;
            try {
                // The JSON is made before the file is opened, so a failure leaves the file as it was.
                String str = mContainer.toJson();
                writer = new FileWriter(mPath);
                try {
                    writer.write(str);
                } finally {
                    // Closing in finally releases the file even when the write throws.
                    writer.close();
                }
            } catch (JSONException e1) {
                // Wrapped because doSpecificWork may declare only IOException and ParseException.
                throw new IOException(e1);
            }

        }
        return null;
    }
}
