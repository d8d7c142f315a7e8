package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Lists modes supported by the AlarmSuite connector.
 */
public final class ModeQuery extends Query implements IRequestProcessor {
    /**
     * Constructor
     * @param alarmsuite reference to this connector
     */
    public ModeQuery(AlarmSuite alarmsuite) {
        super(alarmsuite);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        ListProcessor LP = new ListProcessor(data.getBuilder());
        LP.processData(QueryFactory.getModes(), "ModeName");
    }

}
