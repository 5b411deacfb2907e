/*
 * Wraps a session container together with a type code, TYPE_SESSION or TYPE_ADD_NEW_SESSION, and
 * builds a text key from both in toString.
 */
package com.ixnenix.gym7.model;

import com.ixnenix.playerservice.module.model.ExerciseContainer;

/**
 * entree de la grid de session
 * */
public class SessionGridItem 
{
	public static final int TYPE_SESSION = 0;
	public static final int TYPE_ADD_NEW_SESSION = 1;

	private ExerciseContainer mSession;
	private int mType;
	
	public SessionGridItem(ExerciseContainer aSession, int aType)
	{
		mSession = aSession;
		mType = aType;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public ExerciseContainer getSession()
	{
		return mSession;
	}
	
	public String toString()
	{
		// With no session the key is the type and an underscore, e.g. "1_". With a session the
		// container id is appended, e.g. "0_abc".
		if (mSession != null)
			return mType + "_" + mSession.getId();
		else
			return mType + "_";
	}
}
