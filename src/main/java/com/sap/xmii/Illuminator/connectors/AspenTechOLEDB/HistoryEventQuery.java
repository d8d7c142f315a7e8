/*
 * Streams each requested tag's history, within the connector's start and end dates, to the
 * request's builder. processRequest picks compressed or plain history columns from the connector's
 * method and builds one time-ordered SQL statement per tag. It runs each statement through a
 * UDCQuery, which calls back into this object as an IDataConsumer. The callbacks share
 * currentTagMetaData, set before each run, and nCol, which alternates between the time and value
 * columns so that only those reach the builder.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;

import java.sql.Types;
import java.util.HashMap;

/**
 * Query class to query the Event History of a tag.
 */

public final class HistoryEventQuery
        extends com.sap.xmii.Illuminator.connectors.AspenTechOLEDB.Query implements IRequestProcessor, IDataConsumer
{
    private com.sap.xmii.Illuminator.system.QueryData data;
    private MetaData currentTagMetaData;
    /**
     * Position in the current two-column row: 0 time, 1 value, matching the SELECT order.
     */
    private int nCol = 0;
    private int nRow = 0;
    private int nMaxRows = 0;


    public HistoryEventQuery(com.sap.xmii.Illuminator.connectors.AspenTechOLEDB.IP21OLEDB connector)
    {
        //Call the super-class's constructor
        super(connector);
    }

    public void processRequest(QueryData data)
    {
        this.data = data;
        // Records whether the statement already has a WHERE, so that the time range is joined with
        // AND instead of a second WHERE.
        boolean bHadWhere = false;

        // Opened once for all tags. The consumer's own QueryBegin and QueryComplete are empty, so
        // the per-tag UDCQuery runs add no extra begin or end.
        data.getBuilder().QueryBegin();

        //Get a string array containing all the tags from the metadata array.
        MetaData[] mydata = this.getMetaData();
        String[] saTags = MetaDataUtilities.getTagNames(mydata);

        // With no tag names the loop is skipped, but the builder still receives QueryComplete.
        if (saTags != null)
        {
            //Get the total number of tags to process.
            int max = saTags.length;
            String strTable;
            String strNameColumn;
            String strValueColumn;
            String strTimeColumn;
            String strQualityColumn;
            // A null method is treated as empty, so anything other than "Compressed" (in any case)
            // selects the plain history columns.
            String strMethod = this.getConnector().getParameters().getMethod();
            if (strMethod == null)
                strMethod = "";

            //Determine if we're reading compressed or history data
            if (strMethod.equalsIgnoreCase("Compressed") == true)
            {
                strTable = this.getConnector().getParameters().strCompressedHistoryEventTable.trim();
                strNameColumn = this.getConnector().getParameters().strCompressedHistoryEventNameColumn;
                strValueColumn = this.getConnector().getParameters().strCompressedHistoryEventValueColumn;
                strTimeColumn = this.getConnector().getParameters().strCompressedHistoryEventTimeColumn;
                strQualityColumn = this.getConnector().getParameters().strCompressedHistoryEventQualityColumn;
            }
            else
            {
                strTable = this.getConnector().getParameters().strHistoryEventTable.trim();
                strNameColumn = this.getConnector().getParameters().strHistoryEventNameColumn;
                strValueColumn = this.getConnector().getParameters().strHistoryEventValueColumn;
                strTimeColumn = this.getConnector().getParameters().strHistoryEventTimeColumn;
                strQualityColumn = this.getConnector().getParameters().strHistoryEventQualityColumn;
            }
            // Supplies only the STARTDATE and ENDDATE parameters below; the SQL range itself uses
            // the connector's date strings.
            QueryTimes qtimes = data.getQueryTimes();

            for (int x = 0; x < max; x++)
            {
                String sQuery;
                String sCurTag = saTags[x];
                // Escape quotes so the tag name cannot break out of the SQL text
                String sTagLiteral = String.valueOf(sCurTag).replace("'", "''");
                // Single quotes are doubled for the WHERE literal (a'b becomes a''b), and double
                // quotes are doubled for the quoted identifier (a"b becomes a""b).
                String sTagIdentifier = String.valueOf(sCurTag).replace("\"", "\"\"");
                // With no table configured, the tag itself is queried as a table, so there is no
                // name filter yet.
                if (strTable.equals("") == true)
                {
                    sQuery = "SELECT " + strTimeColumn + "," + strValueColumn
                            + " FROM \"" + sTagIdentifier + "\"";
                    bHadWhere = false;
                }
                else
                {
                    // A table name containing a space is wrapped in double quotes; otherwise it is
                    // used bare.
                    if (strTable.indexOf(" ") >= 0)
                        sQuery = "SELECT " + strTimeColumn + "," + strValueColumn
                                + " FROM \"" + strTable + "\" WHERE " + strNameColumn + "='" + sTagLiteral + "'";
                    else
                        sQuery = "SELECT " + strTimeColumn + "," + strValueColumn
                                + " FROM " + strTable + " WHERE " + strNameColumn + "='" + sTagLiteral + "'";
                    bHadWhere = true;
                }

                // Example: with table T the text so far is SELECT time,value FROM T WHERE
                // name='tag' AND. With no table it ends FROM "tag" WHERE.
                if (bHadWhere == true)
                    sQuery = sQuery.concat(" AND ");
                else
                    sQuery = sQuery.concat(" WHERE ");

                // Both bounds are inclusive, and their single quotes are doubled the same way as
                // in the tag literal.
                String sStartLiteral = String.valueOf(this.getConnector().getParameters().getStartDate()).replace("'", "''");
                String sEndLiteral = String.valueOf(this.getConnector().getParameters().getEndDate()).replace("'", "''");
                sQuery = sQuery.concat(strTimeColumn + " >='" + sStartLiteral + "' AND " + strTimeColumn + " <='"
                        + sEndLiteral + "'");

                sQuery = sQuery.concat(" ORDER BY " + strTimeColumn);

                HashMap params = new HashMap();
                params.put("MODE", "QUERY");
                params.put("QUERY", sQuery.toString());
                params.put("ROWCOUNT", String.valueOf(this.getConnector().getParameters().getRowCount()));
                // Milliseconds are converted to whole seconds; for example, 90,500 ms gives "90".
                params.put("STARTDATE", String.valueOf(qtimes.getStartTime() / 1000));
                params.put("ENDDATE", String.valueOf(qtimes.getEndTime() / 1000));
                // Reset for each tag, so every result starts counting at the time column.
                nCol = 0;
                nRow = 0;
                nMaxRows = this.getConnector().getParameters().getRowCount();
                // Must be assigned before doQuery, because ProcessMetaData pairs metadata entry x
                // with the DateTime column.
                currentTagMetaData = mydata[x];

                UDCQuery query = new UDCQuery(this.getConnector().getUDCParameters());
                query.doQuery(this, data, params);
            }
        }

        data.getBuilder().QueryComplete();
    }

    /**
     * The output is always DateTime as TIMESTAMP, then the tag's metadata, whose SQL type
     * ProcessMetaData overwrites.
     */
    private MetaData[] processMetaData(MetaData originalMD)
    {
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

    // ProcessMetaData is called by the driver before the Print methods are called.
    public void ProcessMetaData(MetaData[] metaData)
    {
        MetaData[] curData = processMetaData(this.currentTagMetaData);
        // Index 1 is the value column in the driver's metadata, so the tag column takes the
        // value's SQL type.
        curData[1].setSQLDataType(metaData[1].getSQLDataType());
        data.getBuilder().ProcessMetaData(curData);
    }

    /**
     * Only the value column (nCol 1) is forwarded. The % 2 wrap turns 1 into 0 for the next row's
     * time column, and the other Print methods follow the same pattern.
     */
    public void PrintByte(byte value)
    {
        if (nCol == 1)
            data.getBuilder().PrintByte(value);
        nCol = ++nCol % 2;
    }

    public void PrintInteger(int value)
    {
        if (nCol == 1)
            data.getBuilder().PrintInteger(value);
        nCol = ++nCol % 2;
    }

    public void PrintFloat(float value)
    {
        if (nCol == 1)
            data.getBuilder().PrintFloat(value);
        nCol = ++nCol % 2;
    }

    public void PrintDouble(double value)
    {
        if (nCol == 1)
            data.getBuilder().PrintDouble(value);
        nCol = ++nCol % 2;
    }

    public void PrintLong(long value)
    {
        if (nCol == 1)
            data.getBuilder().PrintLong(value);
        nCol = ++nCol % 2;
    }

    /**
     * Forwarded whatever nCol is, so the time column reaches the builder as the DateTime. The
     * counter still advances.
     */
    public void PrintTimestamp(long value)
    {
        data.getBuilder().PrintTimestamp(value);
        nCol = ++nCol % 2;
    }

    public void PrintString(String text)
    {
        if (nCol == 1)
            data.getBuilder().PrintString(text);
        nCol = ++nCol % 2;
    }

    public void PrintText(String text)
    {
        PrintString(text);
    }
}
