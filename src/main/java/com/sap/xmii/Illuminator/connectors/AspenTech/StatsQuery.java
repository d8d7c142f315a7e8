/*
 * Computes statistics for each tag over the request's time range. The range is split into the
 * configured number of intervals, and one SQL query runs per tag and interval against a table
 * named after the tag. Each non-null result set goes to a single StatsProcessor. The statistics
 * are the comma-separated configured method list, or the default list when none is set. A failure
 * while building intervals ends the request before any query runs, while a SQL failure skips only
 * that tag and interval.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.common.Statistics;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.StatsProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class StatsQuery extends Query implements IRequestProcessor {

	private long[] statsIntervals;
	
	public StatsQuery(IP21 connector) {
		super(connector);
	}

	@Override
	public void processRequest(QueryData data) {
		
		DBQuery dbQuery = new DBQuery();
		Connection connection = getConnector().getConnection();
		String sSQL = null;
		String sStartDate = null;
		String sEndDate = null;
		statsIntervals = new long[getConnector().getParameters().getIntervals()];
		String strTable = getConnector().getParameters().strHistoryEventTable;
		String strNameColumn = getConnector().getParameters().strHistoryEventNameColumn;
		String strValueColumn = getConnector().getParameters().strHistoryEventValueColumn;
		String strTimeColumn = getConnector().getParameters().strHistoryEventTimeColumn;
		String strQualityColumn = getConnector().getParameters().strHistoryEventQualityColumn;
		MetaData[] mydata = getMetaData();
		String[] sAllTags = MetaDataUtilities.getTagNames(mydata);
		long[][] timeArray = null;
		
		try {
			long lbegin = data.getQueryTimes().getStartTime();
			long lend = data.getQueryTimes().getEndTime();			
			// Each row of the result is used below as a start and end pair, with one row per
			// interval index.
			timeArray = TimeUtil.getTimeIntervals(lbegin, lend, getConnector().getParameters().getIntervals());
		}
		catch(Exception e) {
			// Returning here means no tag is queried and nothing is passed to the processor.
			ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
			return;
		}		
		
		if (sAllTags != null) {
			
			String[] sStats;
			String Method = getConnector().getParameters().getMethod();
			if (Method != null) {
				// A method string such as "Min,Max" gives two statistic names.
				sStats = StringUtil.parsetoArray(Method, ",");
			}
			else {
				sStats = Statistics.getStatistics();
			}
			// A single processor is shared across every tag and interval, so all results go into
			// the same processor.
			StatsProcessor SP = new StatsProcessor(data, sStats);
			int max = sAllTags.length;

			for (int x = 0; x < max; x++) {
		        // Wrapping the tag's metadata in a one-element array passes the processor only the
		        // current tag.
		        MetaData[] metaD = new MetaData[1];
		        metaD[0] = MetaDataUtilities.getElement(sAllTags[x], mydata);
				for (int i = 0; i < getConnector().getParameters().getIntervals(); i++) {
					sStartDate = TimeUtil.timeToFormattedString(timeArray[i][0],Parameters.DATE_CONVERSION_FORMAT);
					sEndDate = TimeUtil.timeToFormattedString(timeArray[i][1],Parameters.DATE_CONVERSION_FORMAT);
					// the tag name is a quoted identifier, so embedded quotes are doubled
					sSQL = "SELECT " + strTimeColumn + "," + strValueColumn 
							+ " FROM \"" + sAllTags[x].replace("\"", "\"\"") + "\" WHERE " + strTimeColumn + " >='" + sStartDate + "'" 
							+ " AND " + strTimeColumn + "<= '" + sEndDate + "'" + " ORDER BY " + strTimeColumn;
					try {
						ResultSet rs = dbQuery.query(sSQL, connection);
						if (rs != null) {
							SP.processData(rs, metaD, timeArray[i][0], timeArray[i][1]);
						}
					} catch (java.sql.SQLException ex) {
						// The error is reported and the loop goes on to the next interval.
						ErrorHandler.handleError(this, ex);
					} finally {
						// This runs after each query, so the one DBQuery is closed before it is
						// used again.
						dbQuery.close();
					}
				}
			}
		}
	}

}
