/*
 * Uploads a local session as a new ExerciseContainer object on Parse. The object carries an ACL
 * granting read and write access to the current user, and the method blocks until the save
 * completes.
 */
package com.ixnenix.gym7.network.request.session;

import android.content.Context;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;

public class SaveSessionNetworkRequest extends RequestTask<Void>
{
	private static final String TAG = SaveSessionNetworkRequest.class.getCanonicalName();
	
	private ExerciseContainer mContainer;
	private Context mContext;
	
	public SaveSessionNetworkRequest(Context context, ExerciseContainer containerToSave, RequestListener<Void> aListener)
	{
		super(aListener);
		
		mContext = context;
		mContainer = containerToSave;
	}
	
	@Override
	public Void doSpecificWork() throws IOException, ParseException
	{
		GYMLog.d(TAG, "doSpecificWork START -->");
		
		// A fresh object is created on each call, so saving the same container twice yields two
		// rows.
		ParseObject session = new ParseObject("ExerciseContainer");
        ParseACL permissionACL = new ParseACL(ParseUser.getCurrentUser());
        session.setACL(permissionACL);
		
		mContainer.addDataToParseObject(session);
		
		// save is synchronous and throws a ParseException on failure, unlike the saveEventually
		// calls used elsewhere.
		session.save();
		
		GYMLog.d(TAG, "doSpecificWork, parse id :" + session.getObjectId() + ", session id : " + mContainer.getId());
		
		GYMLog.d(TAG, "doSpecificWork, DONE <-- ");

		return null;
	}
}
