package com.ixnenix.gym7.network.request.session;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Removes duplicate ExerciseContainer rows that share myId, keeping the newest. It then deletes
 * Exercise rows referenced by no kept container.
 */
public class CleanExerciseContainersRequest extends RequestTask<Void>
{
	private static final String TAG = CleanExerciseContainersRequest.class.getCanonicalName();
	/**
	 * This is a field, so running the task twice on one instance adds to the earlier grouping.
	 */
	private Map<String, List<ParseObject>> mMap;
	
	public CleanExerciseContainersRequest(RequestListener<Void> aListener)
	{
		super(aListener);
		
		mMap = new HashMap<String, List<ParseObject>>();
	}
	
	
	@Override
	public Void doSpecificWork() throws IOException, ParseException
	{
		GYMLog.d(TAG, "doSpecificWork start ->");
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseContainer");

		//récupère toutes les entrées
		List<ParseObject> res = query.find();
		
		GYMLog.d(TAG, "doSpecificWork find done");
		
		//groupe les entrées par ID, pour les traiter indépendamment les unes les autres
		for (ParseObject obj : res)
		{
			String id = obj.getString("myId");
			GYMLog.d(TAG, "find exo with myId : " + id);
			if (id != null && id.length() > 0)
			{
				List<ParseObject> list = mMap.get(id);
				if (list == null)
				{
					list = new ArrayList<ParseObject>();
					mMap.put(id, list);
				}
				
				list.add(obj);
			}
		}
		
		//doublon, et ne garde que le dernier créé
		List<ParseObject> containerWeKeep = new ArrayList<ParseObject>();
		for (String id : mMap.keySet())
		{
			ParseObject latest = null;
			
			//récupère la plus récente
			for (ParseObject container : mMap.get(id))
			{
				// Only a strictly later createdAt replaces the current pick. With dates 10:00,
				// 12:00, 12:00, the first 12:00 entry is kept.
				if (latest == null || container.getCreatedAt().after(latest.getCreatedAt()))
				{
					latest = container;
				}
			}
			
			GYMLog.d(TAG, "found latest container for id : " + id);
			
			//doublon, on vire
			for (ParseObject container : mMap.get(id))
			{
				if (container != latest)
				{
					// The deletion is queued, not awaited. The row does not go into the kept list.
					container.deleteEventually();
					GYMLog.e(TAG, "!!!  delete container !!!!");
				}
				else
				{
					containerWeKeep.add(container);
				}
			}
		}
		
		//puis on enleve les "Exercises" inutiles
		ParseQuery<ParseObject> queryExercises = ParseQuery.getQuery("Exercise");
		List<ParseObject> allExercises = queryExercises.find();
		GYMLog.d(TAG, "doSpecificWork find allExercises, size : " + allExercises.size());
		
		GYMLog.d(TAG, "doSpecificWork we have , size : " + containerWeKeep.size() + " sessions");
		
		//liste de tous les exercices que l'on garde
		List<ParseObject> exoWeKeepList = new ArrayList<ParseObject>();
		for (ParseObject obj : containerWeKeep)
		{
			GYMLog.d(TAG, "session name : " + obj.getString("name"));
			
			// A container with no exercises list adds nothing to the kept set.
			List<ParseObject> arrayOfExercises = obj.getList("exercises");
			
			if (arrayOfExercises != null)
			{
				int size = arrayOfExercises.size();
				GYMLog.d(TAG, "nb of exercises in the session : " + size);

				//on ajoute à la liste
				exoWeKeepList.addAll(arrayOfExercises);
			}
		}
		
		GYMLog.d(TAG, "doSpecificWork exercises we keep, size :" + exoWeKeepList.size());
		
		//puis on analyse toutes les entries et on ne garde que ceux que l'on doivent
		int deletedCount = 0;
		for (ParseObject exo : allExercises)
		{
			String id = exo.getObjectId();
			GYMLog.d(TAG, "test with exo, id : " + id);
			
			//on n'as pas deja match avec un exo que l'on doit garder
			boolean doErase = true;
			
			// Matching is by object id with a linear scan, so the cost is all exercises times all
			// kept references.
			for (ParseObject exoWeKeep : exoWeKeepList)
			{
				String exoKId = exoWeKeep.getObjectId();
				GYMLog.d(TAG, "test with :" + exoKId);

				if (id.compareTo(exoKId) == 0)
				{
					doErase = false;
					GYMLog.d(TAG, "don't erase :" +  exoKId);
					break;
				}
			}
			
			if (doErase)
			{
				exo.deleteEventually();
				// This counts queued deletions, not confirmed ones.
				deletedCount++;
				GYMLog.e(TAG,"!!! delete exercise : " + exo.getString("name") + ", id : " + id);
			}
		}

		GYMLog.d(TAG, "deletedCount : " + deletedCount);
		GYMLog.d(TAG, "doSpecificWork ends <-");
		
		return null;
	}
}
