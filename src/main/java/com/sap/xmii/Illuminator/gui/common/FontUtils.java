/*
 * Measures fonts through the default toolkit's metrics, so no component or Graphics context is
 * needed.
 */
package com.sap.xmii.Illuminator.gui.common;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

public class FontUtils
{	
	/**
	 * Returns the ascent only, so descenders below the baseline are not counted.
	 */
	public static int getMaxFontHeight(Font f)
	{
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics( f );
		return fm.getAscent();
	}
	
	/**
	 * Averages over the 26 capital letters and 10 digits, with integer division truncating; a
	 * sample 365 pixels wide gives 10.
	 */
	public static int getAveFontWidth(Font f)
	{
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics( f );
		return fm.stringWidth( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" )/36;
	}
	
	public static int getStringWidth(Font f, String strToTest)
	{
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics( f );
		return fm.stringWidth( strToTest );
	}
}
