package com.ixnenix.gym7.managers;

import android.content.Context;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.gym7.network.request.follow.FollowUserRequest;
import com.ixnenix.gym7.network.request.follow.GetAllFollowersRequest;
import com.ixnenix.gym7.network.request.session.DeleteSessionNetworkRequest;
import com.ixnenix.gym7.network.request.session.GetAllSessionsNetworkRequest;
import com.ixnenix.gym7.network.request.session.SaveSessionNetworkRequest;
import com.ixnenix.gym7.network.request.session.UpdateContainerNetworkRequest;
import com.ixnenix.gym7.network.request.user.AddPointsToUserRequest;
import com.ixnenix.gym7.network.request.user.UpdateUserNicknameRequest;
import com.ixnenix.gym7.task.TaskExecutor;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseUser;

import java.util.List;

/**
 * Runs network requests for sessions, user data and follows. Call init first. Every public call
 * checks canMakeARequest. When that says no, nothing is executed and the listener, if not null,
 * gets onRequestCancelled(null) synchronously. A refusal is reported as cancelled, never as
 * failed.
 */
public class CloudManager {
    //Constants
    private static final String TAG = CloudManager.class.getCanonicalName();

    private TaskExecutor mExecutor;
    private Context mContext;
    //singleton utile
    private static CloudManager mInstance;

    //get instance
    public static CloudManager getInstance(){
        if(mInstance == null){
            mInstance = new CloudManager();
        }
        return mInstance;
    }

    private CloudManager(){

    }

    /**
     * Each call replaces the executor.
     */
    public void init(Context context){
        GYMLog.d(TAG, "init");
        mContext = context;
        mExecutor = new TaskExecutor();
    }

    /**
     * check if the user is authent and if the network is available
     * @return true if yes
     */
    private boolean canMakeARequest() {
        // Both conditions are required, so an authenticated user who is offline is refused too.
        if(UserManager.getInstance().isUserAuthent()
                && NetworkManager.getInstance().isOnline()){
            GYMLog.d(TAG, "authent, canMakeARequest, user is authenticated");
            return true;
        } else {
            GYMLog.d(TAG, "authent, canMakeARequest, user is NOT authent");
            return false;
        }
    }

    /**
     * ask a {@link SaveSessionNetworkRequest} to save this container
     */
    public void saveContainer(ExerciseContainer containerToSave, RequestTask.RequestListener<Void> listener){
        GYMLog.d(TAG, "saveContainer");
        //check if the user is authent, if yes we launch the request
        if(canMakeARequest()){
            // The request is only queued here. Its outcome reaches the listener later, not before
            // this method returns.
            mExecutor.execute(new SaveSessionNetworkRequest(mContext, containerToSave, listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }

    /**
     * ask a {@link UpdateContainerNetworkRequest} to update this container
     */
    public void updateContainer(ExerciseContainer containerToSave, RequestTask.RequestListener<Void> listener){
        GYMLog.d(TAG, "updateContainer");
        //check if the user is authent, if yes we launch the request
        if(canMakeARequest()){
            mExecutor.execute(new UpdateContainerNetworkRequest(mContext, containerToSave, listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }

    /**
     * ask a {@link GetAllSessionsNetworkRequest} to get all sessions from network asynch
     */
    public void getAllSessions(RequestTask.RequestListener<List<ExerciseContainer>> listener){
        GYMLog.d(TAG, "getAllSessionsFromNetwork");
        if(canMakeARequest()){
            mExecutor.execute(new GetAllSessionsNetworkRequest(mContext, listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }

    /**
     * ask a {@link DeleteSessionNetworkRequest} to delete this container from network asynch
     */
    public void deleteExerciseContainer(final ExerciseContainer toDelete, RequestTask.RequestListener<Void> listener){
        GYMLog.d(TAG, "deleteExerciseContainer");
        if(canMakeARequest()){
            mExecutor.execute(new DeleteSessionNetworkRequest(toDelete, listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }

    /**
     * ask a {@link com.ixnenix.gym7.network.request.user.UpdateUserNicknameRequest} to update the user name
     */
    public void updateUserName(String newUserName, RequestTask.RequestListener<Void> listener) {
        GYMLog.d(TAG, "updateUserName");
        if(canMakeARequest()){
            mExecutor.execute(new UpdateUserNicknameRequest(newUserName, listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }

    /**
     * ask a {@link com.ixnenix.gym7.network.request.user.AddPointsToUserRequest} to add some points to the current user
     */
    public void updateUserPoints(int pointsToAdd, RequestTask.RequestListener<Void> listener) {
        GYMLog.d(TAG, "updateUserPoints");
        if(canMakeARequest()){
            // pointsToAdd is passed on as given, with no range check here.
            mExecutor.execute(new AddPointsToUserRequest(pointsToAdd, listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }


    /**
     * ask a {@link com.ixnenix.gym7.network.request.follow.FollowUserRequest} to follow this user
     */
    public void followUser(final String parseUserId, final RequestTask.RequestListener<Void> listener) {
        GYMLog.d(TAG, "followUser");
        if(canMakeARequest()){
            mExecutor.execute(new FollowUserRequest(listener, parseUserId));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }

    /**
     * ask a {@link com.ixnenix.gym7.network.request.follow.GetAllFollowersRequest} to get all following users
     */
    public void getAllFollowers(RequestTask.RequestListener<List<ParseUser>> listener) {
        GYMLog.d(TAG, "getAllFollowers");
        if(canMakeARequest()){
            // A refusal gives the listener no list at all, only the cancelled callback.
            mExecutor.execute(new GetAllFollowersRequest(listener));
        } else if(listener != null){
            listener.onRequestCancelled(null);
        }
    }
}
