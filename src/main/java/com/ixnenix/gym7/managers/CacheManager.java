package com.ixnenix.gym7.managers;

import android.content.Context;

import com.ixnenix.gym7.cache.DeleteSessionRequestRequest;
import com.ixnenix.gym7.cache.GetAllSessionsRequestRequest;
import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.gym7.cache.SaveSessionRequestRequest;
import com.ixnenix.gym7.task.TaskExecutor;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;
import com.parse.ParseUser;

import java.io.File;
import java.util.List;

/**
 * Per-user file cache for sessions. Call init before onUserObtained. Until onUserObtained has
 * built the sessions folder, every save, list or delete fails at once through its listener.
 */
public class CacheManager {

    //Constants
    private static final String EXERCISE_FOLDER = "sessions/";
    /**
     * Folder name used under the cache dir when no user is authenticated, so anonymous data stays
     * apart from each account's folder.
     */
    private static final String ANONYMOUS_USER_ID = "anonymous_user_id";
    private static final String TAG = CacheManager.class.getCanonicalName();
    private TaskExecutor mExecutor;
    private Context mContext;
    //root for all resources for this user
    private String mRootPath;
    //folder where the sessions are stored
    private String SESSIONS_PATH_DIRECTORY;
    //singleton utile
    private static CacheManager mInstance;

    //get instance
    public static CacheManager getInstance(){
        if(mInstance == null){
            mInstance = new CacheManager();
        }
        return mInstance;
    }

    private CacheManager(){

    }

    public void init(Context context){
        mContext = context;
        mExecutor = new TaskExecutor();
    }

    /**
     * The root and the sessions folder are reset here, so requests fail until the next user is
     * obtained.
     */
    public void onLogout() {
        //forget the root path of the current user
        mRootPath = null;
        SESSIONS_PATH_DIRECTORY = null;
    }

    /**
     * Builds the root as external cache dir + "/" + user id, or the anonymous folder, then the
     * sessions folder below it. Example: cache "/x/cache" and id "ab12" give "/x/cache/ab12/" and
     * "/x/cache/ab12/sessions/". With no external cache dir, nothing is changed.
     */
    public void onUserObtained() {
        //if on a des ressources en cache alors on charge les données de l'utilisateur correspondant
        if(mContext.getExternalCacheDir() != null) {
            //check si l'utilisateur est connecté ou pas
            if (UserManager.getInstance().isUserAuthent()) {
                String userId = ParseUser.getCurrentUser().getObjectId();
                mRootPath = mContext.getExternalCacheDir().getAbsolutePath() + "/" + userId;
                GYMLog.d(TAG, "onUserObtained, user authent, path : " + mRootPath);
            } else {
                GYMLog.d(TAG, "onUserObtained, user not authent");
                //si l'utilisateur n'est pas connecté on utilise le répertoire anonymous user id pour les données
                mRootPath = mContext.getExternalCacheDir().getAbsolutePath() + "/" + ANONYMOUS_USER_ID;

            }

            //check if root ends with a /
            if (!mRootPath.endsWith("/")) {
                // The sessions folder name is appended with no separator, so the root must end in
                // one.
                mRootPath += "/";
            }

            //on crée le répertoire root si besoin
            File file = new File(mRootPath);
            //new file
            if (!file.exists()) {
                //on crée effectivement
                boolean mkdir = file.mkdirs();
                //si la création échoue on ne garde pas ce dossier
                if (!mkdir) {
                    GYMLog.d(TAG, "onUserObtained, can't create res");
                    // A root that can't be created is dropped. The music helper then receives null
                    // and the sessions folder is dropped too.
                    mRootPath = null;
                    SESSIONS_PATH_DIRECTORY = null;
                }
            }

            GYMLog.d(TAG, "onUserObtained, root  : " + mRootPath);
            //set root for music cache manager
            MusicHelperManager.getInstance().setRoot(mRootPath);


            //create special directory for sessions folder
            if (mRootPath != null) {
                SESSIONS_PATH_DIRECTORY = mRootPath + EXERCISE_FOLDER;
                File fileSessions = new File(SESSIONS_PATH_DIRECTORY);
                //new file
                if (!fileSessions.exists()) {
                    //on crée effectivement
                    boolean mkdir = fileSessions.mkdirs();
                    //si la création échoue on ne garde pas ce dossier
                    if (!mkdir) {
                        GYMLog.d(TAG, "onUserObtained, can't create res");
                        // With no sessions folder, save, list and delete all fail at once.
                        SESSIONS_PATH_DIRECTORY = null;
                    }
                }
            }
        }
    }

    /**
     * The listener must be non-null: with no sessions folder, onRequestFailed(null) is called on
     * it synchronously, with a null exception.
     */
    public void saveContainer(ExerciseContainer containerToSave, RequestTask.RequestListener<Void> onSessionSavedListener){
        GYMLog.d(TAG, "saveContainer, path :" + mRootPath);
        if(SESSIONS_PATH_DIRECTORY != null){
            GYMLog.d(TAG, "saveContainer, name : " + containerToSave.getName());
            //execute the request for saving this container
            mExecutor.execute(new SaveSessionRequestRequest(SESSIONS_PATH_DIRECTORY,
                    containerToSave, onSessionSavedListener));
        } else {
            onSessionSavedListener.onRequestFailed(null);
        }
    }

    public void getExercisesContainers(RequestTask.RequestListener<List<ExerciseContainer>> listener) {
        //ask a request to get all sessions in cache asynch
        if(SESSIONS_PATH_DIRECTORY != null) {
            mExecutor.execute(new GetAllSessionsRequestRequest(mContext, SESSIONS_PATH_DIRECTORY, listener));
        } else {
            listener.onRequestFailed(null);
        }
    }

    public void deleteExerciseContainer(final ExerciseContainer toDelete, RequestTask.RequestListener<Void> listener){
        if(SESSIONS_PATH_DIRECTORY != null) {
            mExecutor.execute(new DeleteSessionRequestRequest(SESSIONS_PATH_DIRECTORY, toDelete, listener));
        } else {
            listener.onRequestFailed(null);
        }
    }
}
