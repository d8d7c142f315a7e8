package com.sap.xmii.applet.util;

/**
 * Something whose contents can be refreshed on demand or on a timer.
 */
public interface Refreshable {
	/**
	 * Set/Reset the auto-refresh mode to the specified boolean value.
	 */
	public void setAutoRefresh(boolean isAutoRefresh);
	
	/**
	 * Method to check if this Refreshable is updated automatically.
	 * @return true if this Refreshable is put in autorefresh mode, else false.
	 */
	public boolean isAutoRefresh();
	
	/**
	 * Update the refresh rate, in seconds, of this Refreshable.
	 */
	public void setRefreshRate(int refreshRate);
	
	/**
	 * Get the current rate in which this Refreshable is set to refresh.  
	 */
	public int getRefreshRate();
	
	/**
	 * <b>Forcibly</b> refresh the contents of this Refreshable.
	 */
	public void refresh();
}
