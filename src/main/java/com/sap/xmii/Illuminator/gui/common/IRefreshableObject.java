/*
 * Declares setter and getter pairs for an auto refresh flag, an integer refresh rate and an
 * initial update flag.
 */
package com.sap.xmii.Illuminator.gui.common;

public interface IRefreshableObject
{
	public void setAutoRefresh(boolean refresh);
	public boolean isAutoRefresh();
	public void setRefreshRate(int refresh);
	public int getRefreshRate();	
	public void setInitialUpdate(boolean state);
	public boolean isInitialUpdate();
		
}
