/*
 * Reads the latest value of each requested tag and streams it to the request's builder.
 * processRequest builds one SQL statement per tag and runs it through a UDCQuery, which calls back
 * into this object as an IDataConsumer. The callbacks rely on two per-tag fields.
 * currentTagMetaData must be set before each run, and nCol tracks the position in each four-column
 * row so that only the time and the value reach the builder.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * Query class to query the Current of a tag.
 */

public final class CurrentQuery
        extends Query implements IRequestProcessor, IDataConsumer
{

    private int tagIteration = 1;
    private int ValidQuality = -1;
    private QueryData data;
    private MetaData currentTagMetaData;
    /**
     * Position in the current row: 0 time, 1 name, 2 quality, 3 value, matching the SELECT order
     * built in processRequest.
     */
    private int nCol;
    private int nRow;
    private int nMaxRows;

    public CurrentQuery(IP21OLEDB connector)
    {
        //Call the super-class's constructor
        super(connector);
    }

    /**
     * Process a Current Query.  Query is generated from the configured properties of the Connector.
     *
     * @param data The QueryData entity.
     */
    public void processRequest(QueryData data)
    {
        // Captured once, so every tag's STARTDATE and ENDDATE parameters carry the same instant.
        Date now = new Date();

        this.data = data;

        // Opened here and closed after the loop, once for all tags. The consumer's own QueryBegin
        // and QueryComplete are empty, so the per-tag UDCQuery runs add no extra begin or end.
        data.getBuilder().QueryBegin();

        //Create array to hold tag metadata.  Then create a string array containing all the tags from the metadata array.
        MetaData[] mydata = this.getMetaData();
        String[] allTags = MetaDataUtilities.getTagNames(mydata);

        // Loop through all the tags we've specified and query the database.
        for (int i = 0; i < allTags.length; i++)
        {
            String strTable = this.getConnector().getParameters().strCurrentTable.trim();
            String strNameColumn = this.getConnector().getParameters().strCurrentNameColumn;
            String strValueColumn = this.getConnector().getParameters().strCurrentValueColumn;
            String strTimeColumn = this.getConnector().getParameters().strCurrentTimeColumn;
            String strQualityColumn = this.getConnector().getParameters().strCurrentQualityColumn;
            String sQuery;

            // Escape quotes so the tag name cannot break out of the SQL text
            String sTagLiteral = String.valueOf(allTags[i]).replace("'", "''");
            // Single quotes are doubled for the WHERE literal (a'b becomes a''b), and double
            // quotes are doubled for the quoted identifier (a"b becomes a""b).
            String sTagIdentifier = String.valueOf(allTags[i]).replace("\"", "\"\"");

            // With no table configured, the tag itself is queried as a table, so no WHERE is
            // needed: SELECT time,name,quality,value FROM "tag".
            if (strTable.equals(""))
            {
                sQuery = "SELECT "
                        + strTimeColumn + ","
                        + strNameColumn + ","
                        + strQualityColumn + ","
                        + strValueColumn + " FROM \""
                        + sTagIdentifier + "\"";
            }
            else if (strTable.indexOf(" ") >= 0)
            {
                // A table name containing a space is wrapped in double quotes; otherwise it is
                // used bare.
                sQuery = "SELECT "
                        + strTimeColumn + ","
                        + strNameColumn + ","
                        + strQualityColumn + ","
                        + strValueColumn + " FROM \""
                        + strTable + "\" WHERE "
                        + strNameColumn + "='"
                        + sTagLiteral + "'";
            }
            else
            {
                sQuery = "SELECT "
                        + strTimeColumn + ","
                        + strNameColumn + ","
                        + strQualityColumn + ","
                        + strValueColumn + " FROM "
                        + strTable + " WHERE "
                        + strNameColumn + "='"
                        + sTagLiteral + "'";
            }

            // ROWCOUNT comes from the connector. STARTDATE equals ENDDATE, in whole seconds,
            // because a current read has no range; for example, 5,250 ms gives "5" for both.
            HashMap params = new HashMap();
            params.put("MODE", "QUERY");
            params.put("QUERY", sQuery.toString());
            params.put("ROWCOUNT", String.valueOf(this.getConnector().getParameters().getRowCount()));
            params.put("STARTDATE", String.valueOf(now.getTime() / 1000));
            params.put("ENDDATE", String.valueOf(now.getTime() / 1000));

            //Run the query
            nCol = 0;
            nRow = 0;
            nMaxRows = this.getConnector().getParameters().getRowCount();
            // Must be assigned before doQuery, because ProcessMetaData pairs metadata entry i with
            // the DateTime column. nCol was reset just above, so counting starts at the time
            // column for each tag.
            currentTagMetaData = mydata[i];

            UDCQuery query = new UDCQuery(this.getConnector().getUDCParameters());
            query.doQuery(this, data, params);
        }

        data.getBuilder().QueryComplete();
    }

    /**
     * Return the processed MetaData for the current query.  The Current MetaData is modified to have
     * a Date/Time column added to result.
     *
     * @param originalMD Original MetaData object to be modified.
     * @return The original MetaData with modifications.
     */
    private MetaData[] processMetaData(MetaData originalMD)
    {
        // The output is always two columns: DateTime as TIMESTAMP, then the tag's metadata, whose
        // SQL type ProcessMetaData overwrites.
        MetaData[] metaD = new MetaData[2];

        MetaData dateMD = new MetaData("DateTime");
        dateMD.setSQLDataType(Types.TIMESTAMP);
        metaD[0] = dateMD;
        metaD[1] = originalMD;

        return metaD;
    }

    public void QueryBegin()
    {
    }

    public void DataBegin()
    {
        data.getBuilder().DataBegin();
    }

    public void DatasetStart()
    {
        data.getBuilder().DatasetStart();
    }

    public void DatasetEnd()
    {
        data.getBuilder().DatasetEnd();
    }

    public void DataEnd()
    {
        data.getBuilder().DataEnd();
    }

    public void QueryComplete()
    {
    }

    public void QueryError(String strError)
    {
        data.getBuilder().QueryError(strError);
    }

    /**
     * The driver's metadata describes the four selected columns. Index 3 is the value column, so
     * its SQL type becomes the tag column's type.
     */
    public void ProcessMetaData(MetaData[] metaData)
    {
        MetaData[] curData = processMetaData(this.currentTagMetaData);
        curData[1].setSQLDataType(metaData[3].getSQLDataType());
        data.getBuilder().ProcessMetaData(curData);
    }


    /**
     * Only the value column (nCol 3) is forwarded; name and quality are dropped. The % 4 wrap
     * turns 3 into 0 for the next row's time column, and the other Print methods follow the same
     * pattern.
     */
    public void PrintByte(byte value)
    {
        if (nCol == 3)
        {
            data.getBuilder().PrintByte(value);
        }
        nCol = ++nCol % 4;
    }

    public void PrintInteger(int value)
    {
        if (nCol == 3)
        {
            data.getBuilder().PrintInteger(value);
        }
        nCol = ++nCol % 4;
    }

    public void PrintFloat(float value)
    {
        if (nCol == 3)
        {
            data.getBuilder().PrintFloat(value);
        }
        nCol = ++nCol % 4;
    }

    public void PrintDouble(double value)
    {
        if (nCol == 3)
        {
            data.getBuilder().PrintDouble(value);
        }
        nCol = ++nCol % 4;
    }

    public void PrintLong(long value)
    {
        if (nCol == 3)
        {
            data.getBuilder().PrintLong(value);
        }
        nCol = ++nCol % 4;
    }

    /**
     * Forwarded whatever nCol is, so the time column reaches the builder as the DateTime. The
     * counter still advances.
     */
    public void PrintTimestamp(long value)
    {
        data.getBuilder().PrintTimestamp(value);
        nCol = ++nCol % 4;
    }

    public void PrintString(String text)
    {
        if (nCol == 3)
        {
            data.getBuilder().PrintString(text);
        }
        nCol = ++nCol % 4;
    }

    public void PrintText(String text)
    {
        PrintString(text);
    }
}
