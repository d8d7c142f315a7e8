/*
 * Retrieves the recorded values of each requested tag between the connector's start and end dates,
 * using one SQL query per tag. Each result set goes to a HistoryProcessor, which streams it to the
 * request's builder. The connector's method parameter chooses between the compressed and the
 * regular history-event table and column settings, and this choice is made once before the loop.
 * Each query selects time then value, filters on the time range, orders by time and runs with the
 * configured row count. The shared DBQuery is closed after every tag.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class HistoryEventQuery extends Query implements IRequestProcessor
{
    public HistoryEventQuery(IP21 connector)
    {

        super(connector);
    }

    /**
     * Queries the event history of each tag, using the compressed tables
     * when the method is "Compressed".
     *
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData data)
    {
        // Records whether the base query already has a WHERE clause, so the time filter is joined
        // with AND instead of WHERE.
        boolean bHadWhere = false;

        DBQuery dbQuery = new DBQuery();
        Connection connection = getConnector().getConnection();
        MetaData[] mydata = getMetaData();
        String[] saTags = MetaDataUtilities.getTagNames(mydata);
        HistoryProcessor HP = new HistoryProcessor(getConnector());

        // A null tag list produces no output at all.
        if (saTags != null)
        {
            int max = saTags.length;

            String strMethod = getConnector().getParameters().getMethod();
            // A missing method falls back to the regular event-table settings.
            if (strMethod == null)
                strMethod = "";

            String strTable;
            String strNameColumn;
            String strValueColumn;
            String strTimeColumn;
            String strQualityColumn;

            // The comparison ignores case, so "compressed" also selects the compressed settings.
            if (strMethod.equalsIgnoreCase("Compressed"))
            {
                strTable = getConnector().getParameters().strCompressedHistoryEventTable;
                strNameColumn = getConnector().getParameters().strCompressedHistoryEventNameColumn;
                strValueColumn = getConnector().getParameters().strCompressedHistoryEventValueColumn;
                strTimeColumn = getConnector().getParameters().strCompressedHistoryEventTimeColumn;
                strQualityColumn = getConnector().getParameters().strCompressedHistoryEventQualityColumn;
            }
            else
            {
                strTable = getConnector().getParameters().strHistoryEventTable;
                strNameColumn = getConnector().getParameters().strHistoryEventNameColumn;
                strValueColumn = getConnector().getParameters().strHistoryEventValueColumn;
                strTimeColumn = getConnector().getParameters().strHistoryEventTimeColumn;
                strQualityColumn = getConnector().getParameters().strHistoryEventQualityColumn;
            }

            for (int x=0;x<max;x++)
            {
                String sCurTag = saTags[x];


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

                // Both bounds are inclusive and are inserted as their String.valueOf text with
                // single quotes doubled. For example, table T gives SELECT Time,Value FROM T WHERE
                // Name='x' AND Time >='s' AND Time <='e' ORDER BY Time.
                sQuery = sQuery.concat(strTimeColumn + " >='" + String.valueOf(getConnector().getParameters().getStartDate()).replace("'", "''") +"' AND " + strTimeColumn + " <='" + String.valueOf(getConnector().getParameters().getEndDate()).replace("'", "''") + "'");

                sQuery = sQuery.concat(" ORDER BY "+strTimeColumn);

                try
                {
                    // The configured row count goes to the query here. HistoryProcessor also uses
                    // it to cap the printed rows.
                    ResultSet rs = dbQuery.query(sQuery, connection, getConnector().getParameters().getRowCount());
                    if (rs != null)
                    {
                        // The metadata entry is paired with the tag by index.
                        HP.processData(rs,mydata[x],data);
                    }
                }
                catch(SQLException ex)
                {
                    // An SQL error is reported and the loop continues with the next tag.
                    ErrorHandler.handleError(this,ex);
                }
                finally
                {
                    dbQuery.close();
                }

            }
        }
    }
}
