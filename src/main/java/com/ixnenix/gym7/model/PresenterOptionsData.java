/*
 * Holds an option's index, title and drawable, all set by the single constructor and kept as
 * public fields.
 */
package com.ixnenix.gym7.model;

import android.graphics.drawable.Drawable;

public class PresenterOptionsData {
	public int index;
	public String title;
	public Drawable img;
	
	public PresenterOptionsData(int anIndex, String aTitle, Drawable anImg)
	{
		index = anIndex;
		title = aTitle;
		img = anImg;
	}
}
