package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * Gets the current value of a tag.
 * 
 * @see com.sap.xmii.Illuminator.connectors.OpenConnector
 */
public final class CurrentQuery extends Query {
    // Column names used by this query.
    private IQueryGroup group;

    public CurrentQuery(OpenConnector connector) {
        super(connector);
    }

    /**
     * Runs one query per tag and writes one dataset per tag. mydata[i] must line up with the i-th
     * tag name.
     */
    @Override
    public void doQuery(MetaData[] mydata, QueryData data) {
        // Initialize the database object.
        DBQuery dbQuery = new DBQuery();
        Connection connection = getConnector().getConnection();
        // myData is an array of MetaData objects. This is meant to hold all the
        // Tag/UOM/DataSource information that might get passed in.
        // ------------------------------------
        // return value can be string, integer or float
        String[] allTags = MetaDataUtilities.getTagNames(mydata);
        for (int i = 0; i < allTags.length; i++) {
            // A fresh group is built for each tag and kept in a field, because processData reads
            // its column names.
            group = new CurrentQueryGroup(getConnector().getParameters());
            String sQuery = getConnector().getParameters().getCurrentQuery(allTags[i]);
            // Reporting the error does not stop the loop here, so a null query still reaches trim
            // below.
            if ((sQuery == null) || (sQuery.equalsIgnoreCase(""))) {
                ErrorHandler.handleError(this, "NO_QUERY_FOUND", null);
            }
            try {
                sQuery = sQuery.trim();
                ResultSet rs = dbQuery.query(sQuery, connection, 0, getConnector().getParameters().getQueryValues());
                if (rs != null) {
                    processData(rs, mydata[i], data.getBuilder());
                }
            } catch (SQLException ex) {
                ErrorHandler.handleError(this, ex);
            } finally {
                // Closed on every path, so each tag's query starts from a released DBQuery.
                dbQuery.close();
            }
        }
    }

    /**
     * Returns a date column followed by the caller's MetaData, which is reused as the value column
     * rather than a new entry.
     */
    private MetaData[] processMetaData(MetaData originalMD) {
        // There are 2 columns:
        // 1) The date/time information.
        // 2) The value of the tag.
        //   * There is no UOM that is returned in the database.
        MetaData[] metaD = new MetaData[2];
        // First, create the date column.
        String sCDatelabel = "DateTime";
        MetaData dateMD = new MetaData(sCDatelabel);
        dateMD.setSQLDataType(Types.TIMESTAMP);
        metaD[0] = dateMD;
        metaD[1] = originalMD;
        return metaD;
    }

    /**
     * Only the value column's SQL type is read, and each row is printed as a timestamp plus that
     * value.
     */
    public void processData(ResultSet rs, MetaData metadata, IDataConsumer builder) {
        try {
            // Get the number of columns:
            int iCols = rs.getMetaData().getColumnCount();
            int[] oAllTypes = new int[iCols];
            MetaData[] curData = processMetaData(metadata);
            // Throws if the configured value column is missing from the result set; the catch
            // below then reports it.
            int valueColumnNumber = rs.findColumn(group.getValueColumn());
            int iDataType = rs.getMetaData().getColumnType(valueColumnNumber);
            curData[0].setSQLDataType(Types.TIMESTAMP);
            curData[1].setSQLDataType(iDataType);
            
            builder.DatasetStart();
            builder.ProcessMetaData(curData);
            long lTime = 0;
            while (rs.next()) {
                builder.DataBegin();
                // With no time column configured, each row is stamped with the current clock time
                // rather than a stored time.
                if (group.getTimeColumn() != null) {
                    lTime = rs.getTimestamp(group.getTimeColumn()).getTime();
                } else {
                    lTime = new Date().getTime();
                }
                builder.PrintTimestamp(lTime);
                DataPrinter.PrintData(iDataType, rs, valueColumnNumber, builder);
                builder.DataEnd();
            }
            builder.DatasetEnd();
        } catch (Exception ex) {
            ErrorHandler.handleError(this, ex);
        }
    }
}
