/*
 * Models a named tag as a mutable, serializable tree node: each tag holds a list of Attribute
 * entries, a separate name-to-value map, and child tags kept in the order they are added. The list
 * and the map are independent, so adding to one never updates the other.
 */
package com.sap.xmii.xacute.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTag implements Serializable
{
	private ArrayList<Attribute> attributeList = new ArrayList<Attribute>();
	private ArrayList<CustomTag> childElmnts = new ArrayList<CustomTag>();
	private Map<String,Object> tagAttributeMap = new HashMap<String,Object>();
	private String name,groupName;
	private String className;
	
	public List<Attribute> getAttributes()
	{
		// Returns the live list, so a caller's changes alter this tag's attributes.
		return attributeList;	
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void addChildElement(CustomTag childTag)
	{
		// Duplicates and null are accepted.
		childElmnts.add(childTag);
	}
	public ArrayList<CustomTag> getChildTagElements()
	{
		return this.childElmnts;
	}

	public void setAttributeMap(Map<String,Object> tagAttrMap)
	{
		// Keeps the caller's map itself in place of the default empty map, so later edits through
		// either reference are shared.
		this.tagAttributeMap = tagAttrMap;
	}
	public Map<String,Object> getAttributeMap()
	{
		return this.tagAttributeMap;
	}
	public void addAttribute(Attribute attribute)
	{
		attributeList.add(attribute);
	}
	
	/**
	 * Inner (non-static) class: it is created through an existing tag, as in tag.new Attribute(),
	 * and serializing it also serializes that tag.
	 */
	public class Attribute implements Serializable
	{
		private String attributeName;
		private boolean isRequired;
		private String value;
		
		public Attribute()
		{
			super();
		}
		
		public String getAttributeName()
		{
			return attributeName;
		}
		
		public void setAttributeName(String attributeName)
		{
			this.attributeName = attributeName;
		}
		
		/**
		 * Returns the required flag, which is false until set.
		 */
		public boolean getType()
		{
			return isRequired;
		}
		
		public void setType(boolean required)
		{
			this.isRequired = required;
		}
		
		public void setValue(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return this.value;
		}
	}

	public String getClassName() {
		return this.className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
