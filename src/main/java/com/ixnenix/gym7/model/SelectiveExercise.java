package com.ixnenix.gym7.model;

import android.content.Context;

import com.ixnenix.playerservice.module.model.Exercise;

/**
 * SelectiveExercise, permet de tracer le fait qu'un exo a ete selectionne lors de sa creation de Session
 * */
public class SelectiveExercise extends Exercise {
	
	public SelectiveExercise(Context context, String name) 
	{
		super(context, name);
	}
		
	/**
	 * Starts unselected.
	 */
	private boolean isSelected = false;
	public void setSelectionState(boolean isSelect)
	{
		isSelected = isSelect;
	}
	
	public boolean isSelected()
	{
		return isSelected;
	}
	
	
	//
	//repeatCount
	//
	private int mRepeatCount = 1;	//valeur repeatCount existant, par defaut initilise a 1
	/**
	 * No range check. Any count is stored as given, and the default is 1.
	 */
	public void setRepeatCount(int aCount)
	{
		mRepeatCount = aCount;
	}
	
	public int getRepeatCount()
	{
		return mRepeatCount;
	}
}
