/*
 * Reads the current value of each requested tag with one SQL query per tag and streams each result
 * set to the request's data builder. The queries are built from the connector's configured
 * current-value table and column names. processRequest builds and runs each query through a single
 * DBQuery that is closed after every tag. processData turns the rows into a dataset with a
 * DateTime column followed by the tag's own metadata entry. The SELECT column order (time, name,
 * quality, value) is what processData's fixed column indexes rely on.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class CurrentQuery extends Query implements IRequestProcessor
{

    private int tagIteration = 1;
    private int ValidQuality = -1;

    public CurrentQuery(IP21 connector)
    {
        super(connector);
    }

    /**
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData data)
    {

        // initialize database query
        DBQuery dbQuery = new DBQuery();

        // get database connection
        Connection connection = getConnector().getConnection();

        // get tag meta data
        MetaData[] mydata = getMetaData();

        // get the list of tags from the meta data
        String[] allTags = MetaDataUtilities.getTagNames(mydata);

        // iterate through list of tags
        for (int i = 0; i < allTags.length; i++)
        {
            // These settings are re-read for each tag, and the table setting picks one of three
            // query shapes.
            String strTable = getConnector().getParameters().strCurrentTable;
            String strNameColumn = getConnector().getParameters().strCurrentNameColumn;
            String strValueColumn = getConnector().getParameters().strCurrentValueColumn;
            String strTimeColumn = getConnector().getParameters().strCurrentTimeColumn;
            String strQualityColumn = getConnector().getParameters().strCurrentQualityColumn;
            String sQuery;

            // An empty table name makes each tag its own table: the tag is quoted as an identifier
            // with embedded double quotes doubled, and no WHERE clause is added, e.g. tag A"B
            // gives FROM "A""B".
            if (strTable.equals(""))
            {
                sQuery = "SELECT " + strTimeColumn + "," + strNameColumn
                        + "," + strQualityColumn + "," + strValueColumn + " FROM \""
                        + allTags[i].replace("\"", "\"\"") + "\"";

            }
            else if (strTable.indexOf(" ")>=0)
            {
                // A table name containing a space is wrapped in double quotes. The tag is compared
                // as a string literal with single quotes doubled, e.g. O'Neil becomes 'O''Neil'.
                sQuery = "SELECT " + strTimeColumn + "," + strNameColumn
                        + "," + strQualityColumn + "," + strValueColumn + " FROM \""
                        + strTable + "\""
                        + " WHERE " + strNameColumn + "='" + allTags[i].replace("'", "''") + "'";
            }
            else
            {
                // A table name without spaces is used unquoted.
                sQuery = "SELECT " + strTimeColumn + "," + strNameColumn
                        + "," + strQualityColumn + "," + strValueColumn + " FROM "
                        + strTable
                        + " WHERE " + strNameColumn + "='" + allTags[i].replace("'", "''") + "'";
            }
            try
            {
                // The metadata entry at the same index as the tag is passed on. The finally block
                // closes the shared DBQuery before the next tag's query.
                ResultSet rs = dbQuery.query(sQuery, connection);

                // A null result set skips this tag without producing any dataset.
                if (rs != null)
                {
                    processData(rs, mydata[i], data);
                }
            }
            catch (SQLException ex)
            {
                // An SQL error is reported and the loop goes on to the next tag.
                ErrorHandler.handleError(this, ex);
            }
            finally
            {
                dbQuery.close();
            }
        }
    }

    /**
     * Puts a TIMESTAMP column named DateTime in front of the tag's metadata, giving the two-column
     * layout the builder receives.
     */
    private MetaData[] processMetaData(MetaData originalMD)
    {

        MetaData[] metaD = new MetaData[2];
        String sCDatelabel = "DateTime";
        MetaData dateMD = new MetaData(sCDatelabel);

        dateMD.setSQLDataType(java.sql.Types.TIMESTAMP);

        metaD[0] = dateMD;
        metaD[1] = originalMD;

        return metaD;
    }

    public void processData(ResultSet rs, MetaData metadata, QueryData data)
    {
        try
        {
            int iCols = rs.getMetaData().getColumnCount();
            int[] oAllTypes = new int[iCols];
            MetaData[] curData = processMetaData(metadata);

            // Column 4 is the value column under the SELECT order built in processRequest. Its
            // JDBC type drives both the value metadata and how each value is printed.
            final int VALUE_COLUMN = 4;
            int iDataType = rs.getMetaData().getColumnType(VALUE_COLUMN);

            // datatype for time
            curData[0].setSQLDataType(java.sql.Types.TIMESTAMP);
            // datatype for value
            curData[1].setSQLDataType(iDataType);

            IDataConsumer myBuilder = data.getBuilder();

            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(curData);

            data.getParameters().getParameter("RowCount");

            long lTime = 0;
            String sQual = "";

            // process data
            while (rs.next())
            {

                // start processing new line
                myBuilder.DataBegin();

                // Get time difference in milliseconds from 1/1/1970
                lTime = rs.getTimestamp(1).getTime();
                // read the tag name column
                rs.getString(2);
                // Only the time and the value are printed, matching the two metadata columns. The
                // name and quality columns are read but not emitted.
                myBuilder.PrintTimestamp(lTime);
                sQual = rs.getString(3);

                // get value
                DataPrinter.PrintData(iDataType, rs, 4, myBuilder);

                // complete processing of line
                myBuilder.DataEnd();

            }
            // Reached only after the last row. An SQLException jumps straight to the catch and
            // skips this call.
            myBuilder.DatasetEnd();

        }
        catch (SQLException ex)
        {
            // The exception is logged and passed to the error handler, and the method then returns
            // normally.
            LOG.fatal(ex);
            ErrorHandler.handleError(this, ex);
        }

    }

}
