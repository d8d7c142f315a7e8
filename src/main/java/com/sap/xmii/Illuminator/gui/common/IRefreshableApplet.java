package com.sap.xmii.Illuminator.gui.common;

public interface IRefreshableApplet {
	
	/**
	 * Refresh the view contents
	 */
	public void refresh();
}
