/*
 * Describes an entry placed in a section, with a position, tag, optional icon resource and a
 * blocking flag. The two shorter constructors chain down to the full one, filling in defaults.
 */
package com.ixnenix.gym7.model;

public class SampleItem {
	public int position;
	public String tag;
	public boolean canBeBlockIfUserNotAuthent;	//indique si l'item à le droit d'être grisé lorsque user not authent
	public SampleSection section;	//non null obligatoire
	public int iconRes = -1;
	
	public SampleItem(int position, String tag, SampleSection section)
	{
		// Defaults canBeBlockIfUserNotAuthent to true.
		this(position, tag, section, true);
	}

	public SampleItem(int position, String tag, SampleSection section, boolean canbeBlock)
	{
		// Passes -1 as the icon resource, the same value the field starts with.
		this(position, tag, section, canbeBlock, -1);
	}

	public SampleItem(int position, String tag, SampleSection section, boolean canbeBlock, int iconRess)
	{
		this.position = position;
		this.tag = tag;
		this.section = section;
		canBeBlockIfUserNotAuthent = canbeBlock;
		iconRes = iconRess;
	}

	public static class SampleSection {
		public int id;
		public String caption;
		/**
		 * isVisible is not set by the constructor, so every new section starts with it false.
		 */
		public boolean isVisible;
		public SampleSection(int id, String caption)
		{
			this.caption = caption;
			this.id = id;
		}
	}

}
