/*
 * Declares paired setters and getters for four string settings (match columns, colors, values and
 * mode), each passed as a single plain string.
 */
package com.sap.xmii.Illuminator.gui.common;

public interface IColorContext
{
	public void setMatchColumns(String strColumns);
	public String getMatchColumns();
	
	public void setMatchColors(String strColors);
	public String getMatchColors();
	
	public void setMatchValues(String strValues);
	public String getMatchValues();
	
	public void setMatchMode(String strMode);
	public String getMatchMode();
}
