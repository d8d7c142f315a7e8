package com.sap.xmii.applet.query;

import com.sap.xmii.applet.common.JScriptable;

/**
 * JavaScript methods exposed for Query
 *
 */
public interface DataQueryJS extends JScriptable {

	/**
	 * Build the post data
	 * @return POST XML
	 */
	public String buildPostData();

	/**
	 * @return true if we are allowing future date range
	 */
	public boolean isAllowFuture();

	/**
	 * @param connector the connector to set
	 */
	public void setConnector(String connector);

	/**
	 * @return the connector
	 */
	public String getConnector();

	/**
	 * @param server the server to set
	 */
	public void setServer(String server);

	/**
	 * @return the server
	 */
	public String getServer();

	/**
	 * @param service the service to set
	 */
	public void setService(String service);

	/**
	 * @return the service
	 */
	public String getService();

	/**
	 * @param cacheDuration the cacheDuration to set
	 */
	public void setCacheDuration(int cacheDuration);

	/**
	 * @return the cacheDuration
	 */
	public int getCacheDuration();

	/**
	 * @param cacheDurationUnits the cacheDurationUnits to set
	 */
	public void setCacheDurationUnits(String cacheDurationUnits);

	/**
	 * @return the cacheDurationUnits
	 */
	public String getCacheDurationUnits();

	/**
	 * @param inlineTransform the inlineTransform to set
	 */
	public void setInlineTransform(String inlineTransform);

	/**
	 * @return the inlineTransform
	 */
	public String getInlineTransform();

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode);

	/**
	 * @return the mode
	 */
	public String getMode();

	/**
	 * @param method the method to set
	 */
	public void setMethod(String method);

	/**
	 * @return the method
	 */
	public String getMethod();

	/**
	 * @param group the group to set
	 */
	public void setGroup(String group);

	/**
	 * @return the group
	 */
	public String getGroup();

	/**
	 * @param mask the mask to set
	 */
	public void setMask(String mask);

	/**
	 * @return the mask
	 */
	public String getMask();

	/**
	 * @param rowCount the rowCount to set
	 */
	public void setRowCount(int rowCount);

	/**
	 * @return the rowCount
	 */
	public int getRowCount();

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate);

	/**
	 * @return the startDate
	 */
	public String getStartDate();

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate);

	/**
	 * @return the endDate
	 */
	public String getEndDate();

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration);

	/**
	 * @return the duration
	 */
	public long getDuration();

	/**
	 * @param durationUnits the durationUnits to set
	 */
	public void setDurationUnits(String durationUnits);

	/**
	 * @return the durationUnits
	 */
	public String getDurationUnits();

	/**
	 * @param dateFormat the dateFormat to set
	 */
	public void setDateFormat(String dateFormat);

	/**
	 * @return the dateFormat
	 */
	public String getDateFormat();

	/**
	 * @param numberFormat the numberFormat to set
	 */
	public void setNumberFormat(String numberFormat);

	/**
	 * @return the numberFormat
	 */
	public String getNumberFormat();

	/**
	 * @param time the time to set
	 */
	public void setTime(String time);

	/**
	 * @return the time
	 */
	public String getTime();

	/**
	 * @param timePeriod the timePeriod to set
	 */
	public void setTimePeriod(String timePeriod);

	/**
	 * @return the timePeriod
	 */
	public String getTimePeriod();

	/**
	 * @param schedule the schedule to set
	 */
	public void setSchedule(String schedule);

	/**
	 * @return the schedule
	 */
	public String getSchedule();

	/**
	 * @param allowFuture the allowFuture to set
	 */
	public void setAllowFuture(boolean allowFuture);

	/**
	 * @param intervalCount the interval count to set
	 */
	public void setIntervalCount(int intervalCount);

	/**
	 * @return the interval count
	 */
	public int getIntervalCount();

	/**
	 * @param index the index to set
	 * @param value the value to set
	 */
	public void setParam(int index, String value);

	/**
	 * @param index the index to return
	 * @return value of param
	 */
	public String getParam(int index);

	/**
	 * @param index the index to set
	 * @param xParamName the xParamName to set
	 */
	public void setXParamName(int index, String xParamName);

	/**
	 * @param index the index to return
	 * @return the xParamName
	 */
	public String getXParamName(int index);

	/**
	 * @param index the index to set
	 * @param xParamValue the xParamValue
	 */
	public void setXParamValue(int index, String xParamValue);

	/**
	 * @param index the index to return
	 * @return the xParamValue
	 */
	public String getXParamValue(int index);

	/**
	 * @param debug the debug flag
	 */
	public void setDebug(boolean debug);

	/**
	 * 
	 * @return the debug
	 */
	public boolean isDebug();

	/**
	 * 
	 * @param trace the trace flag
	 */
	public void setTrace(boolean trace);

	/**
	 * 
	 * @return the trace flag
	 */
	public boolean isTrace();

	/**
	 * @return the last error message
	 */
	public String getLastErrorMessage();

	/**
	 * @return the status message
	 */
	public String getStatusMessage();

	/**
	 * @return flag indicating whether response was cached
	 */
	public boolean isCached();

	/**
	 * Returns string describing cached time
	 * @return formatted cached time
	 */
	public String getCachedTime();

	/**
	 * Returns the last status code
	 * @return status code
	 */
	public int getLastStatusCode();

	/**
	 * Returns true if data contains valid response without any errors
	 * @return flag indicating valid data returned
	 */
	public boolean isDataValid();
}
