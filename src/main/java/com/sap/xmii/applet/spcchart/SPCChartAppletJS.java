package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.common.BaseAppletJS;

/** 
 * Java Script Interface containing the methods available to the SPC Chart Applet. 
 */
public interface SPCChartAppletJS extends BaseAppletJS
{
	/**
	 * Shows the alarm details of the selected point of the lower chart.
	 *
	 */
	public abstract void showLowerChartAlarms();
	
	/**
	 * Shows the attribute details of the selected point of the lower chart.
	 *
	 */
	public abstract void showLowerChartAttributes();
	
	/**
	 * Shows the point details of the lower chart.
	 *
	 */
	public abstract void showLowerChartPoints();
	
	/**
	 * Shows the summary statistics for the SPC chart.
	 *
	 */
	public abstract void showSummaryStatistics();
	
	/**
	 * Shows the alarm details of the selected point of the upper chart.
	 *
	 */
	public abstract void showUpperChartAlarms();
	
	/**
	 * Shows the attribute details of the selected point of the upper chart.
	 *
	 */
	public abstract void showUpperChartAttributes();
	
	/**
	 * Shows the point details of the upper chart.
	 *
	 */
	public abstract void showUpperChartPoints();
	
	/**
	 * Method which provides functionality to write spc chart data to comma separated file. 
	 *
	 */
	public abstract void saveSPCAsCSVFile();
	
	/**
	 * Retrieve the SPCChartComponent used by this applet.
	 *
	 * @return the SPCChartComponent used by this applet.
	 */
	public abstract SPCChartComponent getChartObject();
	
	/**
	 * Update the chart.
	 * @param update Whether the data repository should be contacted to retrieve the chart data or not.
	 */	
	public abstract void updateChart(boolean update);
	
	/////////////////// Wrapper Methods for Config /////////////////////////////////////////////
	

	/**
	 * Wrapper method for LHChartConfig/ResourcePoints.isUseLocaleFormat()
	 * @return
	 */
	public abstract boolean isUseLocaleFormat();
	
	/**
	 * Wrapper method for LHChartConfig/ResourcePoints.setUseLocaleFormat()
	 * @param useLocaleFormat
	 *
	 */
	public abstract void setUseLocaleFormat(boolean useLocaleFormat);
	
	/**
	 * Wrapper method for LHChartConfig/ResourcePoints.isUseServerTimeZone()
	 * @return
	 */
	public abstract boolean isUseServerTimeZone();
	
	/**
	* Wrapper method for LHChartConfig/ResourcePoints.setUseServerTimeZone()
	* @param useServerTimeZone
	 *
	 */
	public abstract void setUseServerTimeZone(boolean useServerTimeZone);
	
	/**
	 * Wrapper method for LHChartConfig/ResourcePoints.getDateFormat()
	 * @return
	 */
	public abstract String getDateFormat();
	
	/**
	* Wrapper method for LHChartConfig/ResourcePoints.setDateFormat()
	* @param dateFormat
	 *
	 */
	public abstract void setDateFormat(String dateFormat);

	/**
	 * Wrapper method for LHChartConfig/ResourcePoints.isUseSourceSystemTimeZone()
	 * @return
	 */
	public abstract boolean isUseSourceSystemTimeZone();
	
	/**
	* Wrapper method for LHChartConfig/ResourcePoints.setUseSourceSystemTimeZone()
	* @param useSourceSystemTimeZone
	 *
	 */
	public abstract void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone);
	
	/**
	 * Wrapper method for LHChartConfig/ResourcePoints.getSourceSystemTimeZone()
	 * @return
	 */
	public abstract String getSourceSystemTimeZone();
	
	/**
	* Wrapper method for LHChartConfig/ResourcePoints.setSourceSystemTimeZone()
	* @param sourceSystemTimeZone
	 *
	 */
	public abstract void setSourceSystemTimeZone(String sourceSystemTimeZone);
}
