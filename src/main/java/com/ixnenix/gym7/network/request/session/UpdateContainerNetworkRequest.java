/*
 * Writes a local session's data onto its existing ExerciseContainer object on Parse and saves it
 * synchronously. The object is looked up by objectId first and by myId when that throws.
 */
package com.ixnenix.gym7.network.request.session;

import android.content.Context;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;

public class UpdateContainerNetworkRequest extends RequestTask<Void>
{
	private static final String TAG = UpdateContainerNetworkRequest.class.getCanonicalName();
	
	private ExerciseContainer mContainer;
	private Context mContext;
	
	public UpdateContainerNetworkRequest(Context context, ExerciseContainer containerToSave, RequestListener<Void> aListener)
	{
		super(aListener);
		
		mContext = context;
		mContainer = containerToSave;
	}
	
	@Override
	public Void doSpecificWork() throws IOException, ParseException
	{
		GYMLog.d(TAG, "doSpecificWork START -->");

		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseContainer");
		GYMLog.d(TAG, "doSpecificWork,for id :" + mContainer.getId());

		ParseObject session;
		// The id may be a Parse object id or the local myId, as in DeleteSessionNetworkRequest.
		try
		{
			session = query.get(mContainer.getId());
		}
		catch(Exception e)
		{
			query = ParseQuery.getQuery("ExerciseContainer");
			query.whereEqualTo("myId", mContainer.getId());
			// getFirst throws when no row has this myId, so an unknown session makes the method
			// fail rather than create a row.
			session = query.getFirst();
		}
		
		if (session != null)
		{
			GYMLog.d(TAG, "doSpecificWork, found session");

			//mise a jour des containers
			mContainer.addDataToParseObject(session);

			// No ACL is set here, so the row keeps whatever ACL it already had.
			session.save();
		}
		
		GYMLog.d(TAG, "doSpecificWork, DONE");
		return null;
	}
}
