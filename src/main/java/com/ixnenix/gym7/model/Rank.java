/*
 * Pairs a ParseUser with a point count. The username is read once in the constructor, so aUser
 * must not be null, and later renames of the user are not reflected.
 */
package com.ixnenix.gym7.model;

import com.parse.ParseUser;

/**
 * permet de manager un rang d'un utilisateur
 * */
public class Rank {
	private int mPoints;
	private ParseUser mUser;
	private String mUsername;
	public Rank(ParseUser aUser, int points)
	{
		this.mUser = aUser;
		mUsername = mUser.getUsername();
		this.mPoints = points;
	}
	
	public String getUserName()
	{
		return mUsername;
	}
	
	public int getPoints()
	{
		return mPoints;
	}
	
	public ParseUser getUser()
	{
		return mUser;
	}
}
