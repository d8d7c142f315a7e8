/*
 * Lists the connector's modes from ProcessFactory.getModes as a ListProcessor dataset under the
 * column "ModeName", between QueryBegin and QueryComplete on the request's builder.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

public class ModeListProcessor extends Processor {

    public ModeListProcessor(KPIConnector parent) {
        super(parent);
    }

    public void processRequest(QueryData data) throws Exception {
        SessionHandler.getUser(data.getRequest());

        ListProcessor LP = new ListProcessor(data.getBuilder());
        data.getBuilder().QueryBegin();
        String[] modes = ProcessFactory.getModes();
        LP.processData(modes, "ModeName");
        data.getBuilder().QueryComplete();
    }
}
