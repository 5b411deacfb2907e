/*
 * Plain data holder for a named, described session with start and end times, rendered as one line
 * of text by toString.
 */
package com.ixnenix.gym7.model;

public class FitSession {
	public String name;
	public String description;
	public long startTime;
	public long endTime;
	
	public String toString()
	{
		return "name : " + name + ", description : " + description + ", start :" + startTime + ", endTime : " + endTime;
	}
}
