/*
 * Provides a fixed palette of twenty AWT colors at indexes 0 to 19, and returns black for any
 * index outside that range.
 */
package com.sap.xmii.Illuminator.gui.common;

import java.awt.Color;

public class DefaultColors
{
	private Color baseColors[];
	
	public DefaultColors()
	{
		this.baseColors = new Color[20];
		
		this.baseColors[0] = Color.blue;
		this.baseColors[1] = Color.cyan;
		this.baseColors[2] = Color.magenta;
		this.baseColors[3] = Color.orange;
		this.baseColors[4] = Color.yellow;
		this.baseColors[5] = Color.green;
		this.baseColors[6] = Color.red;
		this.baseColors[7] = Color.pink;
		this.baseColors[8] = Color.black;
		this.baseColors[9] = Color.white;
		this.baseColors[10] = Color.gray;
		this.baseColors[11] = Color.lightGray;
		this.baseColors[12] = Color.darkGray;
		
		// Slots 13 to 19 hold darker versions of the first seven colors, so index 13 is a darker
		// blue and index 19 a darker red.
		for (int i=0; i<7; i++)
		{
			this.baseColors[i+13] = new Color(this.baseColors[i].darker().getRGB());		
		}
	}
	
	public Color getDefaultColor(int i)
	{
		if ((i >= 0) && (i < 20))
			return this.baseColors[i];
		return Color.black;
	}
}
