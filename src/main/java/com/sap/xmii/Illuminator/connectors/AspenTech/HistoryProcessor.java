/*
 * Turns a history result set into a dataset on the request's builder. The metadata is a DateTime
 * entry followed by the tag's own entry, each typed from the result set's JDBC column types. Each
 * row is printed column by column, up to the connector's row count.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;

public class HistoryProcessor
{
    private final static Logger LOG = new Logger(HistoryProcessor.class, LogCategory.CONNECTOR);

    /**
     * Used only to read the row-count limit.
     */
    private IP21 connector;

    public HistoryProcessor(IP21 ip21)
    {
        connector = ip21;
    }

    /**
     * Always returns two entries, matching the time and value columns that the history queries
     * select.
     */
    private MetaData[] preProcessMetaData(MetaData originalMD)
    {
        MetaData[] metaD = new MetaData[2];
        metaD[0] = createDateColumn();
        metaD[1] = originalMD;

        return metaD;
    }

    private MetaData createDateColumn()
    {
        MetaData MD = new MetaData("DateTime");
        MD.setSQLDataType(java.sql.Types.TIMESTAMP);

        return MD;
    }

    public void processData(ResultSet rs, MetaData metadata, QueryData data)
    {
        try
        {
            int iCols = rs.getMetaData().getColumnCount();
            int[] oAllTypes = new int[iCols];
            MetaData[] curData = preProcessMetaData(metadata);

            // JDBC column indexes start at 1, so each type is stored one slot lower, e.g. column 1
            // goes to oAllTypes[0].
            for (int i = 1; i <= iCols; i++)
            {
                oAllTypes[i - 1] = rs.getMetaData().getColumnType(i);
            }

            // Overwrites the metadata types with the actual result-set types, so the DateTime
            // entry takes whatever type column 1 really has.
            for (int i = 0; i < iCols; i++)
            {
                curData[i].setSQLDataType(oAllTypes[i]);
            }

            IDataConsumer myBuilder = data.getBuilder();

            myBuilder.DatasetStart();

            myBuilder.ProcessMetaData(curData);

            // rows beyond the configured row count are read but not printed
            int MaxRows = connector.getParameters().getRowCount();
            int rowcounter = 0;
            while (rs.next())
            {
                if (rowcounter < MaxRows)
                {
                    myBuilder.DataBegin();

                    for (int i = 1; i <= iCols; i++)
                    {
                        DataPrinter.PrintData(oAllTypes[i - 1], rs, i, myBuilder);
                    }

                    myBuilder.DataEnd();
                }
                rowcounter++;
            }
            myBuilder.DatasetEnd();
        }
        catch (SQLException ex)
        {
            // The exception is logged and handled, and the method then returns normally.
            LOG.fatal(ex);
            ErrorHandler.handleError(this, ex);
        }

    }
}
