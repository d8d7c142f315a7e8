/*
 * Holds one animation link: an element id, an attribute name, a style flag and an expression, plus
 * an error that can be attached for reporting. CreateFromNode builds an entry from the attributes
 * of an XML element, and saveToNode writes the same four values back as attributes of a new
 * AnimationEntry element, so the error is never persisted.
 */
package com.sap.xmii.xacute.animation;

import com.sap.lhcommon.xml.DataTypes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AnimationEntry
{
	private String m_ElementID	= "";
	private String m_Attribute	= "";
	private boolean m_Style		= false;
	private String m_Expression	= "";

	/**
	 * Read only by getError and toString; neither CreateFromNode nor saveToNode touches it.
	 */
	private Exception error		= null;

	public AnimationEntry()
	{
	}

	/**
	 * Stores the arguments as given with no null checks; the no-argument constructor leaves the
	 * strings empty and the style flag false.
	 */
	public AnimationEntry(String ElementID, String Attribute, boolean IsStyle, String Expression)
	{
		m_ElementID	= ElementID;
		m_Attribute	= Attribute;
		m_Style		= IsStyle;
		m_Expression = Expression;
	}

	public String getElementID()
	{
		return this.m_ElementID;
	}

	public void setElementID(String value)
	{
		m_ElementID = value;
	}

	public String getAttribute()
	{
		return this.m_Attribute;
	}

	public void setAttribute(String value)
	{
		m_Attribute = value;
	}

	public boolean isStyle()
	{
		return this.m_Style;
	}

	public void setStyle(boolean value)
	{
		m_Style = value;
	}

	public String getExpression()
	{
		return this.m_Expression;
	}

	public void setExpression(String value)
	{
		m_Expression = value;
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
	 * DOM getAttribute yields an empty string for an absent attribute, so a node missing
	 * ElementID, Attribute or Expression produces empty fields rather than nulls.
	 */
	public static AnimationEntry CreateFromNode( Element eNode)
	{
		String sElementID		= eNode.getAttribute(AnimationConstants.ELEMENTID_ATTRIBUTE_NAME);
		String sAttribute		= eNode.getAttribute(AnimationConstants.ATTRIBUTE_ATTRIBUTE_NAME);
		boolean bIsStyle		= DataTypes.parseBoolean(eNode.getAttribute(AnimationConstants.ISSTYLE_ATTRIBUTE_NAME));
		String sExpression		= eNode.getAttribute(AnimationConstants.EXPRESSION_ATTRIBUTE_NAME);
		
		return new AnimationEntry(sElementID, sAttribute, bIsStyle, sExpression);
	}

	/**
	 * The element is created by doc but not appended anywhere, so the caller must attach it; the
	 * style flag is written as "true" or "false".
	 */
	public Element saveToNode(Document doc)
	{
		Element eNode = doc.createElement(AnimationConstants.ANIMATIONENTRY_ELEMENT_NAME);

		eNode.setAttribute(AnimationConstants.ELEMENTID_ATTRIBUTE_NAME,   getElementID());
		eNode.setAttribute(AnimationConstants.ATTRIBUTE_ATTRIBUTE_NAME,   getAttribute());
		eNode.setAttribute(AnimationConstants.EXPRESSION_ATTRIBUTE_NAME,  getExpression());
		eNode.setAttribute(AnimationConstants.ISSTYLE_ATTRIBUTE_NAME,     Boolean.toString(isStyle()));

		return eNode;
	}

	/**
	 * Leaves out the style flag; the error message is appended only when an error is set.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("Attribute: " + getAttribute());
		buf.append(",ElementID: " + getElementID());
		buf.append(",Expression: " + getExpression());
		if( error != null ) buf.append(",Error: " + error.getMessage());
		
		return buf.toString();
	}
}
