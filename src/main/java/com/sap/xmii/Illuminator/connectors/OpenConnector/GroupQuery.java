/*
 * Runs the configured group-list SQL query and streams its rows to the request's data consumer as
 * a two-column dataset of group name and parent group name. doQuery reads the query text from the
 * connector parameters and reports an error when it is null or empty. It then runs the query with
 * the connector's row count and query values, and passes a non-null result set to process along
 * with fixed metadata from processMetaData. process limits output by the request's RowCount
 * parameter and reads both columns by names set in the connector parameters. The DBQuery is closed
 * in the finally block whether the query succeeds or throws.
 */
package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Gets a list of all Groups from this database.
 * 
 * @see com.sap.xmii.Illuminator.connectors.OpenConnector
 */
public final class GroupQuery extends Query {
    public GroupQuery(OpenConnector connector) {
        super(connector);
    }

    @Override
    public void doQuery(MetaData[] mydata, QueryData data) {
        // Initialize the database object.
        DBQuery dbQuery = new DBQuery();
        Connection connection = getConnector().getConnection();
        // ---------------------------------------------
        // There should be no incoming data here.
        TagListProcessor LP = new TagListProcessor(data);
        String sQuery = new String();
        sQuery = getConnector().getParameters().getGroupListQuery();
        if ((sQuery == null) || (sQuery.equalsIgnoreCase(""))) {
            ErrorHandler.handleError(this, "NO_QUERY_FOUND", null);
        }
        // ---------------------------------------------
        if (sQuery != null) {
            try {
                // The connector-level row count given here is separate from the request's RowCount
                // limit that process applies while printing.
                ResultSet rs = dbQuery.query(sQuery.trim(), connection, getConnector().getParameters().getRowCount(), getConnector().getParameters().getQueryValues());
                if (rs != null) {
                    process(rs, processMetaData(), data);
                }
            } catch (SQLException ex) {
            	LOG.error("Error processing group query " + sQuery, ex);
                ErrorHandler.handleError(this, ex);
            } finally {
                // Release the database object.
                dbQuery.close();
            }
        }
    }

    private MetaData[] processMetaData() {
        // Both columns are declared CHAR to match the two PrintString calls made for each row in
        // process.
        MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"GroupName", "ParentGroupName"}, new int[]{Types.CHAR,Types.CHAR});
        return myMetaData;
    }

    private void process(ResultSet rs, MetaData[] meta, QueryData data) throws SQLException {
        IDataConsumer builder = data.getBuilder();
        // Now if we have valid records, then process the data.
        int nRows = 0;
        int nMaxRows = Integer.MAX_VALUE;
        // A missing, zero or non-numeric RowCount means no limit. For example, "50" stops after 50
        // rows, while "0", null or "abc" all end up as Integer.MAX_VALUE, since parseInt(null)
        // also throws NumberFormatException.
        String sRows = data.getParameters().getParameter("RowCount");
        try {
            nMaxRows = Integer.parseInt(sRows);
            if (nMaxRows == 0) {
                nMaxRows = Integer.MAX_VALUE;
            }
        } catch (NumberFormatException e) {
            nMaxRows = Integer.MAX_VALUE;
        }
        builder.DatasetStart();
        builder.ProcessMetaData(meta);
        // rs.next() runs before the cap is checked. With a cap of 2, next is called a third time,
        // but that row is not printed.
        while (rs.next() && (nRows < nMaxRows)) {
            builder.DataBegin();
            // The column names are read again from the connector parameters on every row.
            String sname = getConnector().getParameters().strGroupListNameColumn;
            String sparent = getConnector().getParameters().strGroupListParentColumn;
            if (sparent == null) {
                sparent = "";
            }
            if (sname == null) {
                sname = "";
            }
            // Get the values and then print them to the data stream.
            String slabel = rs.getString(sname);
            String part2 = rs.getString(sparent);
            builder.PrintString(slabel);
            builder.PrintString(part2);
            // Close off the tag data section.
            builder.DataEnd();
            // Only rows that were printed are counted toward nMaxRows.
            nRows++;
        }
        builder.DatasetEnd();
    }
}
