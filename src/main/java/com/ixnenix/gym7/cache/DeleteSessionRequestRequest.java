/*
 * Removes the saved file of one container, named by its id inside the given directory. A single
 * slash joins directory and id whether or not the path already ends with one, and a missing file
 * is not an error, so deleting twice does nothing more.
 */
package com.ixnenix.gym7.cache;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;

import java.io.File;
import java.io.IOException;

public class DeleteSessionRequestRequest extends RequestTask<Void>{
    private final static String TAG =DeleteSessionRequestRequest.class.getCanonicalName();
    private ExerciseContainer mContainer;
    private String mPath;

    public DeleteSessionRequestRequest(String path, ExerciseContainer containerToDelete,RequestListener<Void> listener){
        super(listener);
        mContainer=containerToDelete;
        if(path.endsWith("/")){
            mPath=path+mContainer.getId();
        }
        else{
            mPath=path+"/"+mContainer.getId();
        }
    }

    @Override
    public Void doSpecificWork() throws IOException, ParseException {
        GYMLog.d(TAG,"doSpecificWork, delete container for id : "+mContainer.getId()+", name : "+mContainer.getName());
        File fileToDelete = new File(mPath);
        // Skipping an absent file keeps a repeated delete quiet.
        if (fileToDelete != null && fileToDelete.exists()) {
            fileToDelete.delete();
        }

        return null;
    }
}
