/*
 * Turns a given text into its localized string for display.
 */
package com.sap.xmii.Illuminator.gui.common;

public interface ILocalizer
{
	public String getLocalizedString(String strOldText);
}
