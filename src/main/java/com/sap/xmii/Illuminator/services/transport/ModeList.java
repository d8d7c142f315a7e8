package com.sap.xmii.Illuminator.services.transport;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * ModeList
 * processRequest returns the list of available transport modes
 * 
 */
public class ModeList implements IRequestProcessor {
    /**
     * processRequest returns the list of available transport modes
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper) {
        IDataConsumer builder = wrapper.getBuilder();
        // ListProcessor writes each mode name as a row under a ModeName column, inside the query
        // opened next.
        ListProcessor LP = new ListProcessor(builder);
        builder.QueryBegin();
        LP.processData(TransportFactory.getModes(), "ModeName");
        builder.QueryComplete();
    }
}
