package com.sap.xmii.applet.browser;

import com.sap.xmii.applet.common.BaseAppletJS;

/**
 * Interface to access Browser Applet Javascript methods
 */
public interface BrowserAppletJS extends BaseAppletJS{
	/**
	 * Returns browser component javascript object from browser applet.
	 * @return - BrowserComponent object
	 */
	public abstract BrowserComponentJS getBrowserObject();
	/**
	 * Called to redraw the browser content on page refresh.
	 */
	public abstract void updateBrowser();

	/**
	 * The time zone flag and zone name are set separately and kept as a pair.
	 */
	public boolean isUseSourceSystemTimeZone();

	public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone);

	public String getSourceSystemTimeZone();

	public void setSourceSystemTimeZone(String sourceSystemTimeZone);
}
