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

/**
 * Implements AlarmHistory query mode - returns log of alarms.
 */
public final class HistoryQuery extends Query implements IRequestProcessor {

    /**
     * DBQuery instance used to handle parameter list and ResultSet formatting and resource cleanup
     * @see DBQuery
     */
    private DBQuery dbQuery = new DBQuery();

    /**
     * Constructor
     * @param alarmsuite reference to this connector
     */
    public HistoryQuery(AlarmSuite alarmsuite) {
        super(alarmsuite);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        Connection connection = getConnector().getConnection();
        QueryParameters queryParams = data.getQueryParams();

        String sNames = getConnector().buildColString(HistoryColumns.Columns);
        String sQuery = "SELECT " + sNames + " FROM AlarmLog";

        /* Add WHERE statement */
        sQuery = sQuery.concat(" WHERE (EventStamp >= \'" + getConnector().getParameters().getStartDate() + "\'" + " AND EventStamp <= \'" + getConnector().getParameters().getEndDate() + "\')");
        if (getConnector().getParameters().getFilter() != null) {
            sQuery = sQuery.concat(" AND "+ getConnector().getParameters().getFilter());
        } 

        /* Add ORDER BY statement */
        if (getConnector().getParameters().getSort() != null) {
            sQuery = sQuery.concat(" ORDER BY " + getConnector().getParameters().getSort());
        } else {
            sQuery = sQuery.concat(" ORDER BY EventStamp DESC");
        }


        /* Get start/end time values in their formatted strings */
        String start = "\'" + getConnector().getParameters().getStartDate() + "\'";
        String end = "\'" + getConnector().getParameters().getEndDate() + "\'";

        /* Parse the query for runtime replaceable elements */
        sQuery = QueryParameterParser.parse(sQuery, queryParams, start, end);

        ResultSet rs = null;
        try {
            rs = dbQuery.query(sQuery, connection, getConnector().getParameters().getRowCount());
            if (rs != null) {
                processData(rs, data);
            }
        } catch (SQLException ex) {
            ErrorHandler.handleError(this, ex);
        } finally {
            dbQuery.close();
        }
    }
}
