package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.common.BaseAppletJS;

/**
 * Script interface for chart applets, adding chart access and date and time zone display settings.
 */
public interface ChartAppletJS extends BaseAppletJS {
    public void updateChart(boolean update);

    public ChartComponent getChartObject();

    public boolean isUseLocaleFormat();

    public void setUseLocaleFormat(boolean useLocaleFormat);

    /**
     * This returns whether the server's "Server Time Zone" should be used to display the time
     * or the timecontrol's "Local Time Zone" is used.
     *
     * @return <code>true</code> if either use the "Server Time Zone" should be used to display dates or
     *         <code>false</code> if the "Local Time Zone" should be used.
     */
    public boolean isUseServerTimeZone();

    /**
     * This sets whether the server's "Server Time Zone" should be used to display the time
     * or the timecontrol's "Local Time Zone" is used.
     */
    public void setUseServerTimeZone(boolean bUseServerTimeZone);

    /**
     * Returns the format string used to display the dates.
     *
     * @return Format string used to display the dates.
     */
    public String getDateFormat();

    /**
     * Sets the format string used to display dates.
     */
    public void setDateFormat(String dateFormat);

    /**
     * Whether dates are shown in the source system time zone named by getSourceSystemTimeZone.
     */
    public boolean isUseSourceSystemTimeZone();

    public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone);

    public String getSourceSystemTimeZone();

    public void setSourceSystemTimeZone(String sourceSystemTimeZone);
}
