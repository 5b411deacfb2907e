/*
 * Creates a mutual follow between the current user and the user with the given id on Parse.
 * doSpecificWork checks that someone is logged in, loads the target, and refuses a self-follow or
 * an existing From/To entry, each refusal being a ParseException with code 0. It then queues two
 * Follow objects, one in each direction.
 */
package com.ixnenix.gym7.network.request.follow;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.List;

/**
 *demande le follow d'un autre utilisateur 
 */
public class FollowUserRequest extends RequestTask<Void>
{
	private String mUserToFollowId;
	
	public FollowUserRequest(RequestListener<Void> aListener, String userToFollowId)
	{
		super(aListener);
		mUserToFollowId = userToFollowId;
	}
	
	@Override
	public Void doSpecificWork() throws IOException, ParseException
	{
		GYMLog.d("FollowUserRequest", "doSpecificWork for userId : " + mUserToFollowId);

		if (ParseUser.getCurrentUser() == null)
		{
			GYMLog.d("FollowUserRequest", "user null");
			throw new ParseException(0, "user null");
		}
		
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		// query.get throws a ParseException when no user has this id, so that case leaves before
		// the null check below.
		ParseUser userToFollow = query.get(mUserToFollowId);
		if (userToFollow == null)
			throw new ParseException(0, "no user to follow");
		
		GYMLog.d("FollowUserRequest", "userToFollow not null");
		// Object ids are compared rather than references, since the two ParseUser instances come
		// from different sources.
		if (userToFollow.getObjectId().equals(ParseUser.getCurrentUser().getObjectId()))
		{
			GYMLog.d("FollowUserRequest", "trying to follow yourself");
			throw new ParseException(0, "trying to follow yourself");
		}
		
		//check si l'entree From/To existe deja dans Follow
		ParseQuery<ParseObject> queryDouble = ParseQuery.getQuery("Follow");
		queryDouble.whereEqualTo("From", ParseUser.getCurrentUser()).whereEqualTo("To", userToFollow);
		
		// Only the current-user-to-target direction is looked up; the reverse entry is not
		// checked.
		List<ParseObject> match = queryDouble.find();
		if (match != null && !match.isEmpty())
			throw new ParseException(0, "entry already exist");


		GYMLog.d("FollowUserRequest", "add entry");
		//on ne l'a pas deja donc on fait le follow
		ParseObject follow = new ParseObject("Follow");
		follow.put("From", ParseUser.getCurrentUser());
		follow.put("To", userToFollow);
		// saveEventually queues the save and returns at once, so reaching "DONE" does not mean
		// either entry is already stored on the server.
		follow.saveEventually();
		
		//on ajoute la notion d'entree complementaire pour que le follow soit reflechi/commutatif
		ParseObject followB = new ParseObject("Follow");
		followB.put("From", userToFollow);
		followB.put("To", ParseUser.getCurrentUser());
		followB.saveEventually();
		
		GYMLog.d("FollowUserRequest", "DONE");
		
		return null;
	}
}
