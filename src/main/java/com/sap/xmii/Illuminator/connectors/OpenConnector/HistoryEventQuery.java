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
 * Gets the event history of tag values, one dataset per tag.
 * 
 * @see com.sap.xmii.Illuminator.connectors.OpenConnector
 */
public final class HistoryEventQuery extends Query {
    private IQueryGroup group;

    /**
     * Writes one dataset per tag, using the event-history column names.
     */
    public HistoryEventQuery(OpenConnector connector) {
        super(connector);
    }

    @Override
    public void doQuery(MetaData[] mydata, QueryData data) {
        // Initialize the database object.
        DBQuery dbQuery = new DBQuery();
        Connection connection = getConnector().getConnection();
        // myData is an array of MetaData objects. This is meant to hold all the
        // Tag/UOM/DataSource information that might get passed in.
        // ------------------------------------
        String[] saTags = MetaDataUtilities.getTagNames(mydata);
        HistoryProcessor HP = new HistoryProcessor(getConnector());
        if (saTags != null) {
            int max = saTags.length;
            String strMethod = getConnector().getParameters().getMethod();
            if (strMethod == null) {
                strMethod = "";
            }
            // One group is shared by all tags, since the event column names do not change per tag.
            group = new HistoryEventQueryGroup(getConnector().getParameters());

            String sCurTag = null;
            // Loop through the tag names:
            for (int x = 0; x < max; x++) {
                // Get the current Tag Name:
                sCurTag = saTags[x];

                String sQuery = getConnector().getParameters().getHistoryEventQuery(sCurTag);
                if ((sQuery == null) || (sQuery.equalsIgnoreCase(""))) {
                    // A missing query stops the whole request. It is thrown outside the try, so
                    // tags after it are not run.
                    throw new LHException("NO_QUERY_FOUND");
                }

                try {
                    ResultSet rs = dbQuery.query(sQuery.trim(), connection, getConnector().getParameters().getRowCount(), getConnector().getParameters().getQueryValues());
                    if (rs != null) {
                        HP.processData(rs, mydata[x], group, data.getBuilder());
                    }
                } catch(Exception ex) {
                    ErrorHandler.handleError(this, ex);
                } finally {
                    dbQuery.close();
                }
            }
        }
    }
}
