/*
 * Lists the users the current user follows. It finds every Follow object whose From is the current
 * user, then fetches the To user of each one in turn.
 */
package com.ixnenix.gym7.network.request.follow;

import com.ixnenix.gym7.cache.RequestTask;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *recupere tous les utilisateurs que l'utilisateur courant follow 
 */
public class GetAllFollowersRequest extends RequestTask<List<ParseUser>>
{
	
	public GetAllFollowersRequest(RequestListener<List<ParseUser>> aListener)
	{
		super(aListener);
	}
	
	@Override
	public List<ParseUser> doSpecificWork() throws IOException, ParseException
	{
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Follow");
		query.whereEqualTo("From", ParseUser.getCurrentUser());
		List<ParseObject>res = query.find();
		
		List<ParseUser> ret = new ArrayList<ParseUser>(res.size());
		
		for (ParseObject object : res)
		{
			ParseUser user = object.getParseUser("To");
			// fetch is a blocking network call made once per entry, so n Follow rows cost n + 1
			// requests in total.
			user.fetch();
			ret.add(user);
		}
		
		return ret;
	}
}
