/*
 * Holds a display name, an optional description and a value used for matching, where the value
 * defaults to the name. toString shows "name (description)" when a description is set, and
 * equality goes by the value alone.
 */
package com.sap.xmii.applet.dialogs;

public class DescribedItem
{

	private String name = "";
	private String description = "";
	private String value = "";

	public DescribedItem(String name)
	{
		this.name = name;
		this.description = "";
		this.value = name;
	}
	public DescribedItem(String name, String description)
	{
		this.name = name;
		this.description = description;
		this.value = name;
	}
	public DescribedItem(String name, String description, String aValue)
	{
		this.name = name;
		this.description = description;
		this.value = aValue;
	}

	public DescribedItem()
	{
	}

	public String getDescription()
	{
		return description;
	}
	public String getName()
	{
		return name;
	}
	public String getValue()
	{
		return value;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setValue(String aValue)
	{
		this.value = aValue;
	}
	public String toString()
	{
		if (description != null && description.length() > 0)
		{
			return name + " (" + description + ")";

		}
		return name;
	}

	/**
	 * Compares value with another item's value, or with String.valueOf of any other object, so new
	 * DescribedItem("a", "x") equals "a"; a null value matches only a null argument.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null && value == null)
		{
			return true;
		}
		if (obj == null || value == null)
		{
			return false;
		}
		boolean eq;
		if (obj instanceof DescribedItem)
		{
			eq = value.equals(((DescribedItem) obj).getValue());
		}
		else
		{
			eq = value.equals(String.valueOf(obj));
		}
		return eq;
	}
}
