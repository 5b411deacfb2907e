/*
 * Syncs sessions from Parse into local ExerciseContainer objects. Each ExerciseContainer row is
 * matched to a local container by myId, or by objectId when myId is empty. The local copy is
 * overwritten only when the cloud row is newer, and every matched container, updated or not, is
 * returned.
 */
package com.ixnenix.gym7.network.request.session;

import android.content.Context;
import android.text.TextUtils;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetAllSessionsNetworkRequest extends RequestTask<List<ExerciseContainer>>
{
	private static final String TAG = GetAllSessionsNetworkRequest.class.getCanonicalName();
	private Context mContext;
	
	public GetAllSessionsNetworkRequest(Context context, RequestListener<List<ExerciseContainer>> aListener)
	{
		super(aListener);
		
		mContext = context;
	}
	
	@Override
	public List<ExerciseContainer> doSpecificWork() throws IOException, ParseException
	{
		GYMLog.d(TAG, "doSpecificWork, start ->>");
		
		List<ExerciseContainer> result = new ArrayList<ExerciseContainer>();
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseContainer");
		
		List<ParseObject> res = query.find();
		
		// A null or empty query result returns an empty list, never null.
		if (res != null && res.size()>0)
		{
			GYMLog.d(TAG, "doSpecificWork, res : " + res.size());
			
			for (ParseObject obj : res)
			{
				obj.fetchIfNeeded();

				
				String id = obj.getString("myId");
				
				if (TextUtils.isEmpty(id))
					id = obj.getObjectId();
				//on recupere le container local, ou on le cree s'il n'existe pas encore
				ExerciseContainer container = ExerciseContainer.getOrCreate(id);
				
				// on recherche la date d'update locale
				Date lastUpdate = container.getUpdatedAtDate();
				
				// Example: local date 10:00 with a cloud date of 09:00 or 10:00 leaves the local
				// copy as is, while a cloud date of 10:05 re-parses it. A null local date always
				// parses.
				if (lastUpdate != null && !obj.getUpdatedAt().after(container.getUpdatedAtDate()))
				{
					GYMLog.e(TAG, "age, cloud object is older, do nothing for session ID : " + obj.getObjectId());
				}
				else
				{
					container.parseFromParse(mContext, obj);
				}
				
				result.add(container);
			}
		}
		else
		{
			GYMLog.d(TAG, "NO res");
		}
		
		return result;
	}
}
