/*
 * Lets a date selection control drive a component. The control reads and updates the start and end
 * times as long values, toggles auto refresh, scrolls the range by a step size, and asks the
 * component to redraw or update its contents.
 */
package com.sap.xmii.Illuminator.gui.common;

import com.sap.xmii.applet.query.DataQuery;

public interface IDateSelectionTarget
{	
	public void updateStartDate(long newStartDate);
	public void updateEndDate(long newEndDate);
	public long currentStartDate();
	public long currentEndDate();
	public DataQuery getQueryObject();
	public boolean isAutoRefresh();
	public void setAutoRefresh(boolean state);
    public void updateContents();	
	public void redrawTimeControl();	 
	public void scrollDate(double stepsize);
	
	public void updateDateToCurrentTime();
}
