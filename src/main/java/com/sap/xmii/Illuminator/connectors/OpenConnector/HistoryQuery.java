package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Gets the history of the value of each tag, one dataset per tag.
 * 
 * @see com.sap.xmii.Illuminator.connectors.OpenConnector
 */
public final class HistoryQuery extends Query {
    private IQueryGroup group;

    /**
     * Writes one dataset per tag with time and value columns, through HistoryProcessor.
     */
    public HistoryQuery(OpenConnector connector) {
        super(connector);
    }

    @Override
    public void doQuery(MetaData[] mydata, QueryData data) {
        // Initialize the database object.
        DBQuery dbQuery = new DBQuery();
        Connection connection = getConnector().getConnection();
        HistoryProcessor HP = new HistoryProcessor(getConnector());
        // myData is an array of MetaData objects. This is meant to hold all the
        // Tag/UOM/DataSource information that might get passed in.
        // ------------------------------------
        String[] saTags = MetaDataUtilities.getTagNames(mydata);
        // The result is discarded, so this call has no effect on the query.
        getSeconds(data.getQueryTimes().getDurationSeconds());

        if (saTags != null) {
            int max = saTags.length;
            String sCurTag = null;
            // Loop through the tag names:
            for (int x = 0; x < max; x++) {
                // Get the current Tag Name:
                sCurTag = saTags[x];
                group = new HistoryQueryGroup(getConnector().getParameters());
                String sQuery = getConnector().getParameters().getHistoryQuery(sCurTag);
                if ((sQuery == null) || (sQuery.equalsIgnoreCase(""))) {
                    // A missing query throws outside the try, which ends the loop for the
                    // remaining tags.
                    throw new LHException("NO_QUERY_FOUND");
                }
                try {
                    ResultSet rs = dbQuery.query(sQuery.trim(), connection, getConnector().getParameters().getRowCount(), getConnector().getParameters().getQueryValues());
                    if (rs != null) {
                        HP.processData(rs, mydata[x], group, data.getBuilder());
                    }
                } catch (Exception ex) {
                    ErrorHandler.handleError(this, ex);
                } finally {
                    dbQuery.close();
                }
            }
        }
    }

    // Take in the number of seconds of the query's timespan and the number
    // of rows and tell me what the date-time between each row should be.
    // Returns result in seconds.
    private int getSeconds(int iDiffSeconds) {
        int iNewSeconds = -1;
        // Get the rowcount for the data:
        int iRowcount = getConnector().getParameters().getRowCount();
        int seconds = getConnector().getParameters().getResolution();

        if (seconds <= 0) {
            // No resolution was defined in the query. So compute.
            double avg = iDiffSeconds;
            // A row count of 0 or 1 has no gaps, so the whole span is used.
            if (iRowcount > 1) {
                avg = iDiffSeconds / (iRowcount - 1);
            }
            iNewSeconds = (int) Math.floor(avg);
            if (iNewSeconds == 0) {
                // We're off by just a bit. At least 1.
                iNewSeconds = 1;
            }
        } else {
            // Just use the resolution setting that was passed in.
            iNewSeconds = seconds;
        }
        return iNewSeconds;
    }
}
