/*
 * Removes a session from Parse. It locates the ExerciseContainer object for the local container,
 * queues deletion of each exercise in its exercises list, and then queues deletion of the
 * container itself.
 */
package com.ixnenix.gym7.network.request.session;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.List;

public class DeleteSessionNetworkRequest extends RequestTask<Void>
{
	private static final String TAG = DeleteSessionNetworkRequest.class.getCanonicalName();
	private ExerciseContainer mContainer;
	
	public DeleteSessionNetworkRequest(ExerciseContainer containerToDelete, RequestListener<Void> aListener)
	{
		super(aListener);
		mContainer = containerToDelete;
	}
	
	
	@Override
	public Void doSpecificWork() throws IOException, ParseException
	{
		GYMLog.d(TAG, "doSpecificWork, delete container for id : " + mContainer.getId() + ", name : " + mContainer.getName());
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseContainer");

		ParseObject parseContainer;
		try
		{
			// The container id is first tried as a Parse objectId. Any exception, including
			// not-found, switches to a lookup on the myId column.
			parseContainer = query.get(mContainer.getId());
		}
		catch(Exception e)
		{
			GYMLog.d(TAG, "doSpecificWork, can't use objectId, try with id ....");
			query = ParseQuery.getQuery("ExerciseContainer");
			query.whereEqualTo("myId", mContainer.getId());
			// getFirst throws a ParseException when no row matches, and that exception leaves
			// doSpecificWork.
			parseContainer = query.getFirst();

		}
		
		GYMLog.d(TAG, "doSpecificWork, container delete starts");

		//suppression des exercices
		List<ParseObject> exercises = parseContainer.getList("exercises");

		// A missing exercises list counts as zero exercises, so the loop is skipped.
		int size = exercises != null ? exercises.size() : 0;
		GYMLog.d(TAG, "nb of exercises to delete : " + size);
		for (int i=0; i<size; i++)
		{
			// Each exercise has its own try blocks, so one failure neither stops the other
			// exercises nor prevents the container deletion.
			try
			{
				ParseObject exo = exercises.get(i);
				
				try
				{
					exo.deleteEventually();
					
					GYMLog.d(TAG, "delete exercise exo id:" + exo.getObjectId());
				}
				catch(Exception e)
				{
					//on passe a la suite dans tous les cas
					GYMLog.e(TAG, "doSpecificWork, exo deletion, exception while deleteEventually");
				}
			}
			catch(Exception e)
			{
				GYMLog.e(TAG, "doSpecificWork, error deleting exercise : ", e);
			}
		}
		
		GYMLog.d(TAG, "doSpecificWork, container deletion starts ....");
		try
		{
			// The deletion is only queued by deleteEventually, so the logs that follow do not mean
			// the server has removed the container.
			parseContainer.deleteEventually();
			GYMLog.d(TAG, "delete session exo id:" + parseContainer.getObjectId());
		}
		catch(Exception e)
		{
			//on passe a la suite dans tous les cas
			GYMLog.e(TAG, "doSpecificWork, container deletion, exception while deleteEventually");
		}
		GYMLog.d(TAG, "doSpecificWork, container deleted");

		GYMLog.d(TAG, "doSpecificWork, delete DONE");
		return null;
	}
}
