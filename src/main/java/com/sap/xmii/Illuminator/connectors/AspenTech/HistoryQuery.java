/*
 * Retrieves each requested tag's history between the connector's start and end dates, one SQL
 * query per tag. Each result set goes to a shared HistoryProcessor for output. Each query follows
 * the history table and column settings, filters on an inclusive time range, optionally narrows to
 * a period value and orders by time. getSeconds computes that period once per request, before the
 * tag loop, from the configured resolution or else from the query duration and the row count.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class HistoryQuery extends Query implements IRequestProcessor
{
    public HistoryQuery(IP21 connector)
    {

        super(connector);
    }


    public void processRequest(QueryData data)
    {
        // Tells the time filter whether to join with AND or to open its own WHERE clause.
        boolean bHadWhere = false;

        DBQuery dbQuery = new DBQuery();
        Connection connection = getConnector().getConnection();
        HistoryProcessor HP = new HistoryProcessor(getConnector());
        MetaData[] mydata = getMetaData();
        String[] saTags = MetaDataUtilities.getTagNames(mydata);

        int seconds = getSeconds(data);


        if (saTags != null)
        {
            int max = saTags.length;

            for (int x=0;x<max;x++)
            {

                String sCurTag = saTags[x];

                // These settings are re-read for each tag.
                String strTable = getConnector().getParameters().strHistoryTable;
                String strNameColumn = getConnector().getParameters().strHistoryNameColumn;
                String strValueColumn = getConnector().getParameters().strHistoryValueColumn;
                String strTimeColumn = getConnector().getParameters().strHistoryTimeColumn;
                String strQualityColumn = getConnector().getParameters().strHistoryQualityColumn;
                String strPeriodColumn = getConnector().getParameters().strHistoryPeriodColumn;

                String sQuery;
                // An empty table name makes the tag its own quoted table with no WHERE clause.
                // Otherwise the query filters on the name column, and the table is quoted only if
                // its name contains a space.
                if  (strTable.equals(""))
                {
                    sQuery = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM \"" + sCurTag.replace("\"", "\"\"") + "\"";
                    bHadWhere = false;
                }
                else
                {
                    if (strTable.indexOf(" ")>=0)
                    {
                        sQuery = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM \"" + strTable + "\"" +" WHERE " + strNameColumn + "='" + sCurTag.replace("'", "''") + "'";
                    }
                    else
                    {
                        sQuery = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM " + strTable +" WHERE " + strNameColumn + "='" + sCurTag.replace("'", "''") + "'";
                    }
                    bHadWhere = true;
                }
                if (bHadWhere)
                    sQuery = sQuery.concat(" AND ");
                else
                    sQuery = sQuery.concat(" WHERE ");

                // Both time bounds are inclusive, with single quotes doubled.
                sQuery = sQuery.concat(strTimeColumn + " >='" + String.valueOf(getConnector().getParameters().getStartDate()).replace("'", "''") +"' AND " + strTimeColumn + " <='" + String.valueOf(getConnector().getParameters().getEndDate()).replace("'", "''") + "'");

                // The period filter is added only when the computed period is positive and a
                // period column is configured. The seconds are formatted by
                // TimeUtil.SecondsToString.
                if (seconds>0 && !strPeriodColumn.equals(""))
                {
                        sQuery = sQuery.concat(" AND (" + strPeriodColumn + "='" + TimeUtil.SecondsToString(seconds) + "')");
                }

                sQuery = sQuery.concat(" ORDER BY "+strTimeColumn);


                try
                {
                    // The configured row count is also passed to the query.
                    ResultSet rs = dbQuery.query(sQuery, connection,getConnector().getParameters().getRowCount());
                    if (rs != null)
                    {
                        HP.processData(rs,mydata[x],data);
                    }
                }
                catch(SQLException ex)
                {
                    // An SQL error is reported and the next tag is still queried.
                    ErrorHandler.handleError(this,ex);
                }
                finally
                {
                    dbQuery.close();
                }
            }
        }
    }

    // period in seconds: the configured resolution, or else the query duration spread over the row count
    private int getSeconds(QueryData data)
    {
        int iNewSeconds = -1;
        int iRowcount = getConnector().getParameters().getRowCount();
        int seconds = getConnector().getParameters().getResolution(); // in seconds
        // A positive configured resolution is returned unchanged.
        if (seconds<=0)
        {
            int iDiffSeconds = data.getQueryTimes().getDurationSeconds();
            double avg = iDiffSeconds;
            // Spreads the duration over rowcount-1 intervals using integer division. For example,
            // 3600 seconds with 61 rows gives 60. With 1 row or fewer, the whole duration is used.
            if (iRowcount>1)
                avg = iDiffSeconds / (iRowcount-1);

            iNewSeconds = (int)Math.floor(avg);
            // A zero result, e.g. 100 seconds over 1000 rows, is raised to 1 so that the period
            // filter can still apply.
            if (iNewSeconds==0)
                iNewSeconds = 1;
        }
        else
        {
            iNewSeconds = seconds;
        }

        return iNewSeconds;
    }
}
