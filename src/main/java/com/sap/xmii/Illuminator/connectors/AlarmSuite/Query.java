package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base Class for Query classes.
 */
public abstract class Query implements IRequestProcessor {
    /**
     * Logger
     */
    protected static final Logger LOG = new Logger(Query.class, LogCategory.CONNECTOR);

    /**
     * Reference to the AlarmSuite connector.
     */
    private AlarmSuite alarmsuite;

    /**
     * Constructor.
     * @param connector the hosting connector
     */
    public Query(AlarmSuite connector) {
        this.alarmsuite = connector;
    }

    /**
     * Returns a pointer to the AlarmSuite connector.
     * @return the hosting connector
     */
    protected AlarmSuite getConnector() {
        return alarmsuite;
    }

    /**
     * Provides generic building blocks for data processing.<BR>
     * Default algorithm walks through rows and columns and creates metadata for data
     * returned from the data source.<BR>
     * Used by queries whose default behavior is to just simply return the data from the data source.
     * @param rs resultset from data source
     * @param data current query
     * @see QueryData#getParameters()
     */
    protected void processData(ResultSet rs, QueryData data) {
        try {
            int iCols = rs.getMetaData().getColumnCount();

            int counter = 0;
            MetaData myMetaData[] = new MetaData[iCols];

            int [] iColType = new int[iCols];
            String [] slabel = new String[iCols];

            /* Add MetaData Tag to output */

            for (int i = 1; i <= iCols; i++) {
                /* Retreive column types and labels from the ResultSet */
                iColType[i - 1]  = rs.getMetaData().getColumnType(i);
                slabel[i - 1]  = rs.getMetaData().getColumnLabel(i);

                /* Add the MetaData for this column */
                String newName = slabel[i - 1];

                MetaData MD = new MetaData(newName);
                MD.setSQLDataType(iColType[i - 1]);
                MD.setColumnDescription(slabel[i - 1]);
                myMetaData[counter] = MD;
                counter++;
            }

            //Add DataSet Tag to output
            data.getBuilder().DatasetStart();
            data.getBuilder().ProcessMetaData(myMetaData);

            /* Add Data Tag to output */
            while (rs.next()) {
                //Add Row Tag to output
                data.getBuilder().DataBegin();
                for (int i = 1; i <= iCols; i++) {
                    /* Add the data for this column */
                    DataPrinter.PrintData(iColType[i - 1], rs, i, data.getBuilder());
                }
                /* End Row */
                data.getBuilder().DataEnd();
            }

            /* End DataSet */
            data.getBuilder().DatasetEnd();
        } catch (SQLException ex) {
            LOG.fatal(ex);
            ErrorHandler.handleError(this, ex);
        }

    }

    /**
     * clone() override
     * @return nothing
     * @throws CloneNotSupportedException always
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
