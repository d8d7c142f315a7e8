package com.sap.xmii.applet.legend;

import java.awt.Color;

/**
 * One legend entry. The text shown, the string form and the default tooltip all come from value,
 * not from the name or description.
 */
public class LegendItem {
	private Color color;
	private String name;
	private String description;
	private Object value;
	private int markerStyle;
	private String tooltiptext = "";
	
	/**
	 * The tag argument is stored as name and read back through getTag.
	 */
	public LegendItem(Color color, String tag, String description, int markerStyle, Object value) {
		super();
		setColor(color);
		setName(tag);
		setDescription(description);
		setMarkerStyle(markerStyle);
		setValue(value);
	}
	
	
	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return name;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setName(String tag) {
		this.name = tag;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the markerStyle
	 */
	public int getMarkerStyle() {
		return markerStyle;
	}

	/**
	 * @param markerStyle the markerStyle to set
	 */
	public void setMarkerStyle(int markerStyle) {
		this.markerStyle = markerStyle;
	}
	
	public void setToolTipText(String txt) {
		tooltiptext = txt;
	}
	
	public String getToolTipText() {
		// An empty or null tooltip falls back to the value's text; a null value gives the string
		// "null".
		if(tooltiptext == null || tooltiptext.length() == 0)  {
			return String.valueOf(getValue()); 
		}
		return tooltiptext;
	}
	
	public  String toString() {
		return String.valueOf(value);
	}	
	
	public String getText()  {
		// String.valueOf never returns null here; a null value becomes the text "null".
		return String.valueOf(value);
	}
}
