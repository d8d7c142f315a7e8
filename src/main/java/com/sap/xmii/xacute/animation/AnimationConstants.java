/*
 * Names shared by the animation classes: the three property data types, the XML element and
 * attribute names that AnimationEntry and PropertyEntry read and write, and parent/child paths to
 * the entry lists. PROPERTY_TYPES holds the type names at the positions given by the
 * PROPERTY_TYPE_INDEX constants, and GetDataTypeIndex maps a name back to its position.
 */
package com.sap.xmii.xacute.animation;

/**
 * This class contains all constants used by the animation classes
 */
public class AnimationConstants
{
	public static final String COLOR_TYPE  = "Color";
	public static final String NUMBER_TYPE = "Number";
	public static final String STRING_TYPE = "String";
	
	public static final String SVG_STYLE_ATTRIBUTE	= "style";

	public static final String ANIMATEDOBJECT_ELEMENT_NAME	= "AnimatedObject";
	public static final String PROPERTIES_ELEMENT_NAME		= "Properties";
	public static final String CALCULATEDPROPERTIES_ELEMENT_NAME = "CalculatedProperties";
	public static final String PROPERTYENTRY_ELEMENT_NAME	= "PropertyEntry";
	public static final String ANIMATIONS_ELEMENT_NAME		= "Animations";
	public static final String ANIMATIONENTRY_ELEMENT_NAME	= "AnimationEntry";

	public static final String PROPERTIES_XPATH				= "Properties/PropertyEntry";
	public static final String CALCULATEDPROPERTIES_XPATH	= "CalculatedProperties/PropertyEntry";
	public static final String ANIMATIONS_XPATH				= "Animations/AnimationEntry";
	
	public static final String NAME_ATTRIBUTE_NAME			= "Name";
	public static final String DESCRIPTION_ATTRIBUTE_NAME	= "Description";
	public static final String WIDTH_ATTRIBUTE_NAME			= "Width";
	public static final String HEIGHT_ATTRIBUTE_NAME		= "Height";	
	public static final String SVGOBJECT_ATTRIBUTE_NAME		= "SVGObject";
	public static final String TYPE_ATTRIBUTE_NAME			= "Type";
	public static final String VALUE_ATTRIBUTE_NAME			= "Value";
	public static final String LOCKED_ATTRIBUTE_NAME		= "Locked";

	public static final String ELEMENTID_ATTRIBUTE_NAME		= "ElementID";
	public static final String ATTRIBUTE_ATTRIBUTE_NAME		= "Attribute";
	public static final String ISSTYLE_ATTRIBUTE_NAME		= "IsStyle";
	public static final String EXPRESSION_ATTRIBUTE_NAME	= "Expression";
	
	/**
	 * The order here must match the PROPERTY_TYPE_INDEX constants below, String at 0, Number at 1
	 * and Color at 2; reordering the array silently changes what GetDataTypeIndex returns.
	 */
	public static final String[] PROPERTY_TYPES = {
    	AnimationConstants.STRING_TYPE,
    	AnimationConstants.NUMBER_TYPE,
    	AnimationConstants.COLOR_TYPE
	};

    public static final int PROPERTY_TYPE_INDEX_STRING = 0;
    public static final int PROPERTY_TYPE_INDEX_NUMBER = 1;
    public static final int PROPERTY_TYPE_INDEX_COLOR  = 2;
	
	/**
	 * Linear, case-sensitive search of PROPERTY_TYPES: "Color" gives 2, but "color" or null match
	 * nothing and fall through to 0, the String index, so callers never get -1 for an unknown
	 * type.
	 */
	public static int GetDataTypeIndex(String sType)
	{
		for(int i=0; i<PROPERTY_TYPES.length; i++)
			if( PROPERTY_TYPES[i].equals( sType )) 
				return i;
			
	  	return PROPERTY_TYPE_INDEX_STRING;	      	
	}
}
