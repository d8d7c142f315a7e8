package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.services.ServiceListManager;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Implements the ServiceList command. This builds a
 * list of the current service names for external listing.
 *
 */
public class ServiceList implements IRequestProcessor {

    /**
     * Prints or formats data specific to a particular request scheme
     * @param wrapper the query data wrapper
     */
    public void processRequest(QueryData wrapper) {
        ServiceListManager servicelist = ServiceListManager.getInstance();
        String[] services = servicelist.getListableServiceNames();
        IDataConsumer builder = wrapper.getBuilder();

        builder.QueryBegin();

        ListProcessor LP = new ListProcessor(builder);
        LP.processData(services, "Service");

        builder.QueryComplete();
    }
}
