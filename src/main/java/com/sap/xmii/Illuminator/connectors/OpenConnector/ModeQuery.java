package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Gets the list of Modes.
 * 
 * @see com.sap.xmii.Illuminator.connectors.OpenConnector
 */
public final class ModeQuery extends Query {
    public ModeQuery(OpenConnector connector) {
        super(connector);
    }

    @Override
    public void doQuery(MetaData[] mydata, QueryData data) {
        // The mode list comes from QueryFactory and is written as a single column named ModeName.
        ListProcessor LP = new ListProcessor(data.getBuilder());
        try {
            // Get the list of the Modes from the query factory:
            LP.processData(QueryFactory.getModes(), "ModeName");
        } catch (Exception ex) {
        }
    }
}
