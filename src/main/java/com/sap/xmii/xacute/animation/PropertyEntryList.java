/*
 * An ArrayList of PropertyEntry items that also carries an optional name and adds lookup by entry
 * name; indexOf does a linear scan, and the name-based contains and getPropertyEntry both build on
 * it.
 */
package com.sap.xmii.xacute.animation;

import java.util.ArrayList;

public class PropertyEntryList extends ArrayList<PropertyEntry>
{
	private String name;

	public PropertyEntryList()
	{
		super();
	}

	public PropertyEntryList(String name)
	{
		super();
		
		setName(name);
	}
	
	public PropertyEntry getPropertyEntry(int index)
	{
		return this.get(index);
	}

	public void setPropertyEntry(int index, PropertyEntry value)
	{
		set(index, value);
	}

	public int indexOf(String name)
	{
		int index;
		int nItems = size();
		
		for( index = 0; index < nItems; index++ )
		{
			PropertyEntry entry = get(index);
			
			// Returns the first match, so entries with a duplicate name after it are never found;
			// a null name throws NullPointerException, and -1 means no match.
			if( name.equals(entry.getName()) )
				return index;
		}

		return -1;
	}

	public boolean contains(String name)
	{
		return (indexOf(name) != -1);
	}	

	public PropertyEntry getPropertyEntry(String name)
	{
		int index = indexOf(name);
		
		if( index < 0 )
			return null;

		return get(index); 
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
