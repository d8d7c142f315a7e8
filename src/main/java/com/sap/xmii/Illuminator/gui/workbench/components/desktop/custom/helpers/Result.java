/*
 * Holds an object array and an exception; both start as null.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers;

public class Result
{
	public Object[] list = null;
	public Exception ex = null;
}
