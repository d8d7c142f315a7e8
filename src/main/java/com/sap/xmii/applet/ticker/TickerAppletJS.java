/*
 * Declares the methods that script code can call on the ticker applet. These cover updating the
 * ticker, getting the ticker component, and reading or setting locale, date-format and time-zone
 * options.
 */
package com.sap.xmii.applet.ticker;

import com.sap.xmii.applet.common.BaseAppletJS;

/**
 * Set related to applet component.
 * Provides the interface methods for Display Component.
 *
 */
public interface TickerAppletJS extends BaseAppletJS {
	
	/**
	 * true retrieves data before repainting; false only repaints.
	 */
	public void updateTicker(boolean bRetreieveData);
	
	/**
     * Returns the ticker component
     */
    public TickerComponent getTickerObject();


    public boolean isUseLocaleFormat();

    public void setUseLocaleFormat(boolean useLocaleFormat);

    public boolean isUseServerTimeZone();

    public void setUseServerTimeZone(boolean useServerTimeZone);

    public String getDateFormat();

    public void setDateFormat(String dateFormat);

    public boolean isUseSourceSystemTimeZone();

    public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone);


    public String getSourceSystemTimeZone();

	public void setSourceSystemTimeZone(String sourceSystemTimeZone);
}
