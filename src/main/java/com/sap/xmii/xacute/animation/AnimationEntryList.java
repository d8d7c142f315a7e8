/*
 * Raw ArrayList of AnimationEntry objects with lookups keyed by the pair of element id and
 * attribute. Each lookup scans from index 0 and stops at the first match, so a later entry with
 * the same pair is never returned.
 */
package com.sap.xmii.xacute.animation;

import java.util.ArrayList;

public class AnimationEntryList extends ArrayList
{
	public AnimationEntryList()
	{
		super();
	}

	public AnimationEntry getAnimationEntry(int index)
	{
		return (AnimationEntry)get(index);
	}

	public void setAnimationEntry(int index, AnimationEntry value)
	{
		set(index, value);
	}

	/**
	 * Both arguments must be non-null because equals is called on them; returns -1 when no entry
	 * matches.
	 */
	public int indexOf(String ElementID, String Attribute)
	{
		int index;
		int nItems = size();
		
		for( index = 0; index < nItems; index++ )
		{
			AnimationEntry entry = (AnimationEntry)get(index);
			
			if( (ElementID.equals(entry.getElementID())) && (Attribute.equals(entry.getAttribute())) )
				return index;
		}

		return -1;
	}
	
	public boolean contains(String ElementID, String Attribute)
	{
		return (indexOf(ElementID, Attribute) != -1);
	}	

	/**
	 * True if any entry uses this element id, whatever its attribute.
	 */
	public boolean hasLinks(String ElementID)
	{
		int nItems = size();
		
		for( int index = 0; index < nItems; index++ )
		{
			AnimationEntry entry = (AnimationEntry)get(index);
			
			if( ElementID.equals(entry.getElementID()) )
				return true;
		}

		return false;
	}	

	public AnimationEntry getAnimationEntry(String ElementID, String Attribute)
	{
		int index = indexOf(ElementID, Attribute);
		
		if( index < 0 )
			return null;

		return (AnimationEntry)get(index); 
	}
}
