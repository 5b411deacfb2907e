/*
 * Loads every saved session from the files directly inside a directory, one JSON object per file.
 * Each file is read whole, parsed, and turned into a container through
 * ExerciseContainer.getOrCreate plus parseFromJson. Empty files are deleted, and JSON failures
 * drop the container through ExerciseContainerManager. A path that is not a directory gives an
 * empty list, and a read error propagates out of doSpecificWork, ending the whole request.
 */
package com.ixnenix.gym7.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllSessionsRequestRequest extends RequestTask<List<ExerciseContainer>>{
    private final static String TAG =GetAllSessionsRequestRequest.class.getCanonicalName();
    private String mPath;
    private Context mContext;
    public GetAllSessionsRequestRequest(Context context,String rootPath,RequestListener<List<ExerciseContainer>> listener){
        super(listener);
        mContext=context;
        mPath =rootPath;
    }

    @Override
    public List<ExerciseContainer> doSpecificWork() throws IOException, ParseException {
        GYMLog.d(TAG,"doSpecificWork, for path : "+mPath);
        List<ExerciseContainer> result = new ArrayList<ExerciseContainer>();
        File files = new File(mPath);

        JSONObject json = null;
        BufferedReader bufferReader = null;
        FileReader freader=null;
        String builderRes="";
        if(files.isDirectory()){
            ExerciseContainer container=null;

            if(files!=null){
                GYMLog.d(TAG, "doSpecificWork, file child size : " + files.listFiles().length);
                for (File file : files.listFiles()) {
                    // An exception opening or reading any one file leaves the loop, so the
                    // sessions parsed so far are not returned.
                    freader = new FileReader(file);
                    bufferReader = new BufferedReader(freader);
                    StringBuilder builder = new StringBuilder();
                    String curString = null;
                    // readLine strips line breaks and the lines are joined with nothing between
                    // them; JSON still parses, since whitespace between tokens is optional.
                    while ((curString = bufferReader.readLine()) != null) {
                        builder.append(curString);
                    }
                    bufferReader.close();
                    builderRes = builder.toString();
                    GYMLog.d(TAG, "doSpecificWork, builderRes : " + builderRes);
                    if (builderRes != null&&!builderRes.isEmpty()) {
                        try {
                            // Reset per file so the catch only deletes a container made from this
                            // file. If the JSONObject constructor itself fails, container stays
                            // null and nothing is deleted.
                            container=null;
                            json = new JSONObject(builderRes);
                            // The id comes from "myId", else "objectId", else a freshly generated
                            // one; for example {"objectId":"x"} with no "myId" loads as id "x".
                            String id = json.optString("myId","");
                            if (TextUtils.isEmpty(id)) {
                                id=json.optString("objectId",ExerciseContainer.generateId());
                            }
                            container = ExerciseContainer.getOrCreate(id);
                            // parseFromJson set container params
                            container.parseFromJson(mContext, json);
                            result.add(container);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Cancel this corrupted container
                            if (container != null) {
                                ExerciseContainerManager.deleteExerciseContainer(container);
                            }
                        }
                    } else {
                        // File is corrupted or illisible, we delete it
                        GYMLog.e(TAG, "doSpecificWork, builderRes CAN'T be read, delete corrupted file");
                        // A file that reads as empty is deleted so it is not read again next time.
                        file.delete();
                    }

                }

            }
            else{
                GYMLog.d(TAG,"doSpecificWork, NO children");
            }
        }
        else{
            GYMLog.d(TAG,"doSpecificWork, file not a directory");
        }


        return result;
    }
}
