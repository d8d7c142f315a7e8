/*
 * One named, typed property with a description, a string value, a locked flag and an optional
 * error. It is read from and written to a PropertyEntry XML element through the Name, Description,
 * Value, Type and Locked attributes. It compares by name alone using the default locale's
 * Collator, so sorted property lists follow locale rules rather than raw character codes.
 */
package com.sap.xmii.xacute.animation;

import com.sap.lhcommon.xml.DataTypes;

import java.text.Collator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PropertyEntry implements Comparable
{
	private String m_Name			= "";
	private String m_Description	= "";
	/**
	 * The String default applies only to the no-argument constructor; the full constructor stores
	 * whatever type string it is given.
	 */
	private String m_Type			= AnimationConstants.STRING_TYPE;
	private String m_Value			= "";
	private boolean m_Locked		= false;

	private Exception error			= null;

	public PropertyEntry()
	{
	}

	public PropertyEntry(String Name, String Description, String Type, String Value, boolean Locked)
	{
		m_Name			= Name;
		m_Description	= Description;
		m_Type			= Type;
		m_Value			= Value;
		m_Locked		= Locked;
	}

	public String getName()
	{
		return this.m_Name;
	}

	public void setName(String value)
	{
		m_Name = value;
	}

	public String getDescription()
	{
		return this.m_Description;
	}

	public void setDescription(String value)
	{
		m_Description = value;
	}

	public boolean isLocked()
	{
		return this.m_Locked;
	}

	public void setLocked(boolean value)
	{
		m_Locked = value;
	}

	public String getType()
	{
		return m_Type;
	}

	public void setType(String value)
	{
		m_Type = value;
	}

	public String getValue()
	{
		return m_Value;
	}

	public void setValue(String value)
	{
		m_Value = value;
	}

	public Exception getError()
	{
		return error;
	}

	public void setError(Exception error)
	{
		this.error = error;
	}

	/**
	 * Absent attributes read back as empty strings, so a node without Type yields an empty type
	 * rather than the String default; GetDataTypeIndex still maps such a type to index 0.
	 */
	public static PropertyEntry CreateFromNode( Element eNode)
	{
		String	 sName			= eNode.getAttribute(AnimationConstants.NAME_ATTRIBUTE_NAME);
		String	 sDescription	= eNode.getAttribute(AnimationConstants.DESCRIPTION_ATTRIBUTE_NAME);
		String	 sValue			= eNode.getAttribute(AnimationConstants.VALUE_ATTRIBUTE_NAME);
		String   sType			= eNode.getAttribute(AnimationConstants.TYPE_ATTRIBUTE_NAME);
		boolean bLocked			= DataTypes.parseBoolean(eNode.getAttribute(AnimationConstants.LOCKED_ATTRIBUTE_NAME));

		return new PropertyEntry(sName, sDescription, sType, sValue, bLocked);
	}

	/**
	 * Returns an element that is not yet attached to doc; the error field is not written.
	 */
	public Element saveToNode(Document doc)
	{
		Element eNode = doc.createElement(AnimationConstants.PROPERTYENTRY_ELEMENT_NAME);

		eNode.setAttribute(AnimationConstants.NAME_ATTRIBUTE_NAME,        getName());
		eNode.setAttribute(AnimationConstants.DESCRIPTION_ATTRIBUTE_NAME, getDescription());
		eNode.setAttribute(AnimationConstants.VALUE_ATTRIBUTE_NAME,       getValue());
		eNode.setAttribute(AnimationConstants.TYPE_ATTRIBUTE_NAME,        getType());
		eNode.setAttribute(AnimationConstants.LOCKED_ATTRIBUTE_NAME,      Boolean.toString(isLocked()));

		return eNode;
	}
	
	/**
	 * Ignores type, value and locked flag, so two entries with equal names compare as 0; an
	 * argument that is not a PropertyEntry throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		return Collator.getInstance().compare(this.m_Name, ((PropertyEntry)o).m_Name);
	}
}
