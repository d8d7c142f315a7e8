/*
 * Lists current alarms from AlarmSummaryView. It builds a SELECT over the SummaryColumns names,
 * ANDs in the connector filter and applies the connector sort, or newest LastEvent first when no
 * sort is set. The statement then goes through QueryParameterParser with the quoted start and end
 * dates. The rows are printed with processData, and the shared DBQuery is closed afterwards.
 */
package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class SummaryQuery extends Query implements IRequestProcessor {
	private DBQuery dbQuery = new DBQuery();
	public SummaryQuery(AlarmSuite alarmsuite) {
		super(alarmsuite);
	}
	public void processRequest(QueryData data) {
		Connection connection = getConnector().getConnection();
		QueryParameters queryParams = data.getQueryParams();
		String sNames = getConnector().buildColString(SummaryColumns.Columns);
		// Keeps rows still in alarm or not yet acknowledged, so an alarm back at NONE stays listed
		// until its AckState is Y.
		String sQuery = "SELECT " + sNames + " FROM AlarmSummaryView WHERE (AlarmType <> \'NONE\' OR AckState <> \'Y\')";
		if(getConnector().getParameters().getFilter() != null) { sQuery = sQuery.concat(" AND " + getConnector().getParameters().getFilter()); }
		if(getConnector().getParameters().getSort() != null) { sQuery = sQuery.concat(" ORDER BY " + getConnector().getParameters().getSort()); }
		else { sQuery = sQuery.concat(" ORDER BY LastEvent DESC"); }
		String start = "\'" + getConnector().getParameters().getStartDate() + "\'";
		String end = "\'" + getConnector().getParameters().getEndDate() + "\'";
		sQuery = QueryParameterParser.parse(sQuery,queryParams,start,end);
		try {
			ResultSet rs = dbQuery.query(sQuery,connection,getConnector().getParameters().getRowCount());
			// A null result set prints nothing and raises no error here.
			if(rs != null) { processData(rs,data); }
		} catch(SQLException ex) {
			ErrorHandler.handleError(this,ex);
		} finally {
			// Runs on success and on failure, so the DBQuery is always closed before the method
			// returns.
			dbQuery.close();
		}
	}
}
