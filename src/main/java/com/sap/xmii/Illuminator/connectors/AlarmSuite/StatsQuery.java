/*
 * Produces alarm statistics for a requested time range, split into the connector's configured
 * number of intervals, and emits one output dataset per interval. For each interval it writes the
 * interval bounds into the shared connector parameters, and every SQL string built afterwards
 * reads them back, so setDateStrings must run before any query of that interval. Frequency methods
 * count AlarmLog events per node, tag, event type and alarm type. Time methods first have
 * createTempTable fill a temporary table with alarm durations clipped to the interval, then total
 * them per node, tag and alarm type. insertStatsData either hands the rows to processData or, for
 * the percent methods, buffers them in StatsData and prints each value as a percentage of a base.
 */
package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public final class StatsQuery extends Query implements IRequestProcessor {
	/**
	 * Rebuilt for every interval, so percent results never mix rows or sums from different
	 * intervals.
	 */
	private StatsData statisticsData;
	/**
	 * Method names are compared case-insensitively against the connector's method parameter.
	 */
	private static String FREQUENCY_METHOD = "Frequency";
	private static String TIME_METHOD = "Time";
	private static String FREQUENCY_PERCENT = "FrequencyPercent";
	private static String TIME_PERCENT = "TimePercent";
	/**
	 * Kept so that StatsData.setFactor and printData, which run inside the inner class, can reach
	 * the request parameters and the output builder.
	 */
	private QueryData data;
	/**
	 * One DBQuery is reused for every statement, which is why each statement is followed by close
	 * before the next one runs.
	 */
	private DBQuery dbQuery = new DBQuery();

	public StatsQuery(AlarmSuite alarmsuite) {
		super(alarmsuite);
	}
	public void processRequest(QueryData data) {
		this.data = data;
		Connection connection = getConnector().getConnection();
		QueryParameters queryParams = data.getQueryParams();
		String sQuery = null;
		long[] statsIntervals = new long[getConnector().getParameters().getIntervals()];
		long[][] timeArray = (long[][])null;
		try {
			long lbegin = data.getQueryTimes().getStartTime();
			long lend = data.getQueryTimes().getEndTime();
			// Splits the start and end times into as many sub-ranges as the connector's intervals
			// setting; each row of the result holds one interval's start at index 0 and end at
			// index 1.
			timeArray = TimeUtil.getTimeIntervals(lbegin, lend, getConnector().getParameters().getIntervals());
		} catch(Exception e) {
			ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
		}
		for(int i = 0; i < getConnector().getParameters().getIntervals(); ++i) {
			// Overwrites the connector's start and end date strings, which both query branches and
			// createTempTable read in place of the overall range.
			getConnector().getParameters().setDateStrings(timeArray[i][0], timeArray[i][1]);
			// Any method that is not Frequency or FrequencyPercent, including Time and
			// TimePercent, takes the duration branch below.
			if(getConnector().getParameters().getMethod().equalsIgnoreCase(FREQUENCY_METHOD) || getConnector().getParameters().getMethod().equalsIgnoreCase(FREQUENCY_PERCENT)) {
				String[] columns = { "NodeName", "TagName", "EventType", "AlarmType", "EventCount" };
				statisticsData = new StatsData(columns.length);
				sQuery = "SELECT NodeName,TagName,EventType,AlarmType,Count(AlarmLog.EventStamp) As EventCount FROM AlarmLog";
				sQuery = sQuery.concat(" WHERE (EventStamp >= \'" + getConnector().getParameters().getStartDate() + "\' AND EventStamp <= \'" + getConnector().getParameters().getEndDate() + "\')");
				// The filter is appended as raw SQL, so it must be a complete boolean condition
				// over AlarmLog columns.
				if(getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); }
				sQuery = sQuery.concat(" GROUP BY NodeName,TagName,EventType,AlarmType ORDER BY EventCount DESC");
				String start = "\'" + getConnector().getParameters().getStartDate() + "\'";
				String end = "\'" + getConnector().getParameters().getEndDate() + "\'";
				// The parser receives the interval bounds already wrapped in quotes, matching how
				// they appear elsewhere in the SQL.
				sQuery = QueryParameterParser.parse(sQuery, queryParams, start, end);
				try {
					// The connector's row count setting is passed with the query, and ORDER BY
					// EventCount DESC places the most frequent alarms first.
					ResultSet rs = dbQuery.query(sQuery, connection, getConnector().getParameters().getRowCount());
					if(rs != null) { insertStatsData(rs, data); }
					else { ErrorHandler.handleError(this, "SQL_ERROR", sQuery.toString()); }
				} catch(SQLException sqle) { LOG.error(sqle); } 
				finally { dbQuery.close(); }
			} else {
				// The temporary table must be filled before the SELECT below reads it.
				createTempTable(connection, queryParams);
				String[] columns = { "NodeName", "TagName", "AlarmType", "TotalDuration" };
				statisticsData = new StatsData(columns.length);
				// Summing per NodeName, TagName and AlarmType merges the clipped pieces that the
				// separate inserts in createTempTable added for the same alarm.
				sQuery = "SELECT NodeName,TagName,AlarmType,sum(Duration) As TotalDuration FROM #WebTempTable GROUP BY Nodename,Tagname,AlarmType ORDER BY TotalDuration DESC";
				ResultSet rs = null;
				try {
					rs = dbQuery.query(sQuery, connection, getConnector().getParameters().getRowCount());
					if(rs != null) {
						insertStatsData(rs, data);
					} else { ErrorHandler.handleError(this, "SQL_ERROR", sQuery); }
				} catch(SQLException sqle) { LOG.error(sqle); }
				finally {
					// The result set is closed before the DROP reuses dbQuery.
					dbQuery.close();
					try {
						// Dropped in finally so that the next interval's CREATE TABLE does not
						// meet an existing table of the same name.
						dbQuery.execute("DROP TABLE #WebTempTable", connection);
					} catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
				}
			}
		}
	}
	// Fills a temporary table with alarm durations, clipped to the current interval's start and end dates.
	private void createTempTable(Connection connection, QueryParameters queryParams) {
		String sTimeDiff = null;
		String sQuery = null;
		String start = "\'" + getConnector().getParameters().getStartDate() + "\'";
		String end = "\'" + getConnector().getParameters().getEndDate() + "\'";
		// Duration is an int column that holds seconds, as produced by the DATEDIFF(second, ...)
		// inserts below.
		sQuery = "CREATE TABLE #WebTempTable(NodeName char(32),TagName char(32),AlarmType char(4),Duration int)";
		try { dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
		// Alarms that start and end inside the interval keep their full EventDuration.
		sQuery = "INSERT INTO #WebTempTable SELECT NodeName,TagName,AlarmType,EventDuration As TotalDuration FROM AlarmDurations ";
		sQuery = sQuery.concat(" WHERE (EventStartTime >= \'" + getConnector().getParameters().getStartDate() + "\' AND EventEndTime <= \'" + getConnector().getParameters().getEndDate() + "\')");
		if( getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); } 
		try { sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end); dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
		// Alarms that start before the interval and end after it count as the whole interval; for
		// an interval of 10:00 to 11:00 that is 3600 seconds.
		sTimeDiff = " DATEDIFF(second,\'" + getConnector().getParameters().getStartDate() + "\',\'" + getConnector().getParameters().getEndDate() + "\') As TotalDuration";
		sQuery = "INSERT INTO #WebTempTable SELECT NodeName,TagName,AlarmType," + sTimeDiff + " FROM AlarmDurations";
		sQuery = sQuery.concat(" WHERE (EventStartTime < \'" +getConnector().getParameters().getStartDate() + "\' AND EventEndTime > \'" + getConnector().getParameters().getEndDate() + "\')");
		if( getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); } 
		try { sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end); dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
		// Alarms that start before the interval and end inside it count from the interval start;
		// an alarm from 09:50 to 10:20 gives 1200 seconds for 10:00 to 11:00. Together with the
		// two inserts above and the one below, the start and end conditions never overlap, so no
		// AlarmDurations row is counted twice.
		sTimeDiff = " DATEDIFF(second, \'" + getConnector().getParameters().getStartDate() + "\',EventEndTime) As TotalDuration";
		sQuery = "INSERT INTO #WebTempTable SELECT NodeName,TagName,AlarmType," + sTimeDiff + " FROM AlarmDurations";
		sQuery = sQuery.concat(" WHERE (EventStartTime < \'" + getConnector().getParameters().getStartDate() + "\' AND EventEndTime >= \'" + getConnector().getParameters().getStartDate() + "\'AND EventEndTime <= \'" + getConnector().getParameters().getEndDate() + "\')");
		if( getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); } 
		try { sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end); dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
		// Alarms that start inside the interval and end after it count up to the interval end.
		sTimeDiff = " DATEDIFF(second, EventStartTime,\'" + getConnector().getParameters().getEndDate() + "\') As TotalDuration";
		sQuery = "INSERT INTO #WebTempTable SELECT NodeName,TagName,AlarmType," + sTimeDiff + " FROM AlarmDurations";
		sQuery = sQuery.concat(" WHERE (EventStartTime >= \'" + getConnector().getParameters().getStartDate() + "\' AND EventStartTime <= \'" + getConnector().getParameters().getEndDate() + "\'AND EventEndTime > \'" + getConnector().getParameters().getEndDate() + "\')");
		if( getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); } 
		try { sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end); dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
		// AlarmSummary rows whose AlarmType is not NONE and whose LastEvent falls inside the
		// interval count from LastEvent to the interval end.
		sTimeDiff = " DATEDIFF(second, LastEvent,\'" + getConnector().getParameters().getEndDate() + "\') As TotalDuration";
		sQuery = "INSERT INTO #WebTempTable SELECT NodeName,TagName,AlarmType," + sTimeDiff + " FROM AlarmSummary";
		sQuery = sQuery.concat(" WHERE AlarmType <> 'NONE' AND (LastEvent >= \'" + getConnector().getParameters().getStartDate() + "\' AND LastEvent <= \'" + getConnector().getParameters().getEndDate() + "\')");
		if( getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); } 
		try { sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end); dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); } finally { dbQuery.close(); }
		// AlarmSummary rows whose AlarmType is not NONE and whose LastEvent is before the interval
		// start count as the whole interval.
		sTimeDiff = " DATEDIFF(second,\'" + getConnector().getParameters().getStartDate() + "\',\'" + getConnector().getParameters().getEndDate() + "\') As TotalDuration";
		sQuery = "INSERT INTO #WebTempTable SELECT NodeName,TagName,AlarmType," + sTimeDiff + " FROM AlarmSummary";
		sQuery = sQuery.concat(" WHERE AlarmType <> 'NONE' AND (LastEvent < \'" + getConnector().getParameters().getStartDate() + "\' AND LastEvent <= \'" + getConnector().getParameters().getEndDate() + "\')");
		if( getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); } 
		try { sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end); dbQuery.execute(sQuery, connection); }
		catch(SQLException sqle) { LOG.error(sqle); return; } finally { dbQuery.close(); }
	}
	/**
	 * The percent methods buffer the rows in StatsData and print them, while Frequency and every
	 * other method go straight to processData.
	 */
	private void insertStatsData(ResultSet rs, QueryData data) {
		if(getConnector().getParameters().getMethod().equalsIgnoreCase(FREQUENCY_PERCENT)) {
			processStatsPercent(rs, "EventCount");
			statisticsData.printData();
		} else if(getConnector().getParameters().getMethod().equalsIgnoreCase(TIME_PERCENT)) {
			processStatsPercent(rs, "TotalDuration");
			statisticsData.printData();
		} else if(getConnector().getParameters().getMethod().equalsIgnoreCase(FREQUENCY_METHOD)) {
			processData(rs,data);
		} else {
			processData(rs,data);
		}
	}
	/**
	 * Streams rows to the builder in the order DatasetStart, ProcessMetaData, then DataBegin and
	 * DataEnd around each row, and finally DatasetEnd.
	 */
	private void processStatsTimeString(ResultSet rs, QueryData data)
	{
		try
		{
			int iCols = rs.getMetaData().getColumnCount();
			int[]		oAllTypes = new int[iCols];
			String[] slabel =  new String[iCols];
			int counter = 0;
			MetaData[] myMetaData = new MetaData[iCols];
			for (int i = 1; i <= iCols; i++)
			{
				slabel[i-1] = rs.getMetaData().getColumnLabel(i);
				String newName = slabel[i-1];
				
				// TotalDuration is declared as CHAR because it is written as formatted text from
				// setStatsString, not as a number.
				if(slabel[i-1].equalsIgnoreCase("TotalDuration"))
				oAllTypes[i - 1] = Types.CHAR;
				else
				oAllTypes[i - 1] = rs.getMetaData().getColumnType(i);
				
				MetaData MD = new MetaData(newName);
				MD.setSQLDataType(oAllTypes[i-1]);
				MD.setColumnDescription(slabel[i-1]);
				myMetaData[counter] = MD;
				counter++;
			}
			data.getBuilder().DatasetStart();
			data.getBuilder().ProcessMetaData(myMetaData);
			while (rs.next())
			{
				data.getBuilder().DataBegin();
				for (int i = 1; i <= iCols; i++) {
					if(slabel[i - 1].equalsIgnoreCase("TotalDuration"))
					data.getBuilder().PrintString(setStatsString(rs.getInt(i)));
					else
					DataPrinter.PrintData(oAllTypes[i - 1], rs, i, data.getBuilder());
				}
				data.getBuilder().DataEnd();
			}
			data.getBuilder().DatasetEnd();
		}
		catch (SQLException ex)
		{
			LOG.fatal(ex);
			ErrorHandler.handleError(this, ex);
		}
	}
	/**
	 * The columns named by ValueCol are declared DOUBLE in the metadata because printData writes a
	 * percentage for them, while every other column keeps its SQL type.
	 */
	private void processStatsPercent(ResultSet rs, String ValueCol) {
		try {
			int iCols = rs.getMetaData().getColumnCount();
			int counter = 0;
			int[] iColType = new int[iCols];
			String[] slabel =  new String[iCols];
			for (int i = 1; i <= iCols; i++) {
				slabel[i-1] = rs.getMetaData().getColumnLabel(i);
				String newName = slabel[i-1];
				iColType[i-1] = rs.getMetaData().getColumnType(i);
				MetaData MD = new MetaData(newName);
				if(slabel[i-1].equalsIgnoreCase(ValueCol)) {
					MD.setSQLDataType(Types.DOUBLE);
				} else {
					MD.setSQLDataType(iColType[i-1]);
				}
				MD.setColumnDescription(slabel[i-1]);
				statisticsData.addMetaData(MD,counter);
				counter++;
			}
			while(rs.next()) {
				// Sized for exactly one value column; the remaining columns are stored as strings
				// in result-set order.
				String[] data = new String[iCols - 1];
				int arraycounter = 0;
				for(int i = 1; i <= iCols; i++) {
					if(slabel[i-1].equalsIgnoreCase(ValueCol)) {
						// addValue casts what it receives to Integer, so convertData must return
						// an Integer for this column's type.
						statisticsData.addValue(DataPrinter.convertData(iColType[i-1],rs,i));
					} else {
						data[arraycounter] = rs.getString(i);
						arraycounter++;
					}
				}
				statisticsData.addDataArray(data);
			}
		} catch(SQLException ex) {
			LOG.fatal(ex);
			ErrorHandler.handleError(this, ex);
		}
	}
	private String setStatsString(int seconds) {
		String time = null;
		time = TimeUtil.SecondsToString(seconds);
		return time;
	}
	/**
	 * vData and values are parallel lists in which index i of each belongs to the same row.
	 * printData writes the string columns first and the value last, which matches the metadata
	 * order because the value column is last in both queries.
	 */
	private final class StatsData {
		private MetaData[] metadata;
		private Vector vData = new Vector(0,1);
		private Vector values = new Vector(0,1);
		private double sum = 0.0;
		private int factor = 0;
		public StatsData(int size) {
			metadata = new MetaData[size];
		}
		public void addDataArray(String[] val) {
			vData.addElement(val);
		}
		public void addMetaData(MetaData MD, int index) {
			// Indexes beyond the size given to the constructor are ignored.
			if(index < metadata.length) {
				metadata[index] = MD;
			}
		}
		public void addValue(Object val) {
			values.addElement(val);
			Integer Ival = (Integer)val;
			this.increaseSum(Ival.intValue());
		}
		private void increaseSum(int val) {
			sum = sum + val;
		}
		public void removeAll() {
			metadata = null;
			vData = new Vector(0,1);
			values = new Vector(0,1);
			sum = 0.0;
			factor = 0;
		}
		// Percent base: total event count for frequency methods, otherwise the requested duration in seconds.
		private void setFactor() {
			if(getConnector().getParameters().getMethod().equalsIgnoreCase(FREQUENCY_METHOD) || getConnector().getParameters().getMethod().equalsIgnoreCase(FREQUENCY_PERCENT)) {
				// For frequency methods the base is the total count across all rows; counts of 30
				// and 10 give a sum of 40, and the rows print as 75.0 and 25.0.
				factor = (int)sum;
			} else {
				// Integer.parseInt throws NumberFormatException when the Duration parameter is
				// missing or not an integer.
				int duration = Integer.parseInt(StatsQuery.this.data.getParameters().getParameter("Duration"));
				String sUnit = StatsQuery.this.data.getParameters().getParameter("DurationUnits");
				int unit = (int)TimeUtil.convertUnitsToVal(sUnit);
				// With Duration 2 and a unit value of 3600 the factor is 7200, so a TotalDuration
				// of 1800 prints as 25.0.
				factor = duration * unit;
			}
		}
		public void printData() {
			// The factor must be set before the rows are printed. If it is zero, the double
			// division yields Infinity, or NaN for a zero value.
			this.setFactor();
			data.getBuilder().DatasetStart();
			data.getBuilder().ProcessMetaData(metadata);
			int size = values.size();
			for(int i = 0; i < size; ++i) {
				data.getBuilder().DataBegin();
				String[] firstValues = (String[])vData.elementAt(i);
				for(int x = 0; x < firstValues.length; ++x) { data.getBuilder().PrintString(firstValues[x]); }
				Integer Ival = (Integer)values.elementAt(i);
				double dval = Ival.doubleValue();
				double newVal = (100*dval)/factor;
				data.getBuilder().PrintDouble(newVal);
				data.getBuilder().DataEnd();
			}
			data.getBuilder().DatasetEnd();
		}
	}
}
