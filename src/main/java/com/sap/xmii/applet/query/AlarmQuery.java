package com.sap.xmii.applet.query;

import java.util.Map;

/**
 * Data query that represents an AlarmQuery.
 *
 */
public class AlarmQuery 
	extends DataQuery 
	implements AlarmQueryJS 
{
	public static final String TEMPLATE_TYPE_NAME = "AlarmQuery";
	public static final String MODE_ALARMHISTORY = "AlarmHistory";
	public static final String MODE_ALARMSUMMARY = "AlarmSummary";
	public static final String MODE_ALARMSTATISTICS = "AlarmStatistics";
	public static final String MODE_HISTORYCOLUMNLIST = "AlarmHistoryColumnList";
	public static final String MODE_SUMMARYCOLUMNLIST = "AlarmSummaryColumnList";
	
	public static final String METHOD_FREQUENCY = "Frequency";	
	public static final String METHOD_TIME = "Time";
	public static final String METHOD_FREQUENCYPERCENT = "FrequencyPercent";
	public static final String METHOD_TIMEPERCENT = "TimePercent";
	
	public AlarmQuery(String name, Map<String,String> properties) {
		super(name, properties);
	}
	public String getQueryType() {
		return TEMPLATE_TYPE_NAME;
	}
	/**
	 * the filter expression used to filter the data obtained from the AlarmTable.
	 * @return the filter expression.
	 */
	public String getFilterExpr() {
		// The filter is a single plain property and has no per-source index, unlike the settings
		// of an aggregate query.
		return getProperty("FilterExpr");
	}
	/**
	 * Sets the filter expression used to filter the data obtained from the AlarmTable.
	 * @param expr the filter expression.
	 */
	public void setFilterExpr(String expr) {
		setProperty("FilterExpr", expr);
	}
	/**
	 * The sort expression used to sort the data obtained from the AlarmTable.
	 * @return the sort expression.
	 */
	public String getSortExpr() {
		// The sort expression is kept in its own property apart from the filter, so either can be
		// set without touching the other.
		return getProperty("SortExpr");
	}
	/**
	 * Sets the sort expression used to sort the data obtained from the AlarmTable.
	 * @param expr the sort expression.
	 */
	public void setSortExpr(String expr) {
		setProperty("SortExpr", expr);
	}
	/**
	 * Gets  an indicator of whether the Query is time-based, i.e., either in AlarmStatistics or AlarmHistory mode.
	 * @return true if the mode is either AlarmStatistics or AlarmHistory, False otherwise. 
	 */	
	public boolean isTimeBasedQuery() {
		// Only the history and statistics modes count as time based, so summary and column-list
		// modes give false.
		String mode = getMode();
		// The mode is matched ignoring case, so "alarmhistory" counts as time based as well; a
		// null mode gives false here and throws no exception.
		return MODE_ALARMHISTORY.equalsIgnoreCase(mode) || MODE_ALARMSTATISTICS.equalsIgnoreCase(mode);
	}
}
