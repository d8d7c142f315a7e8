/*
 * Lists the operation names the value-map factory can build, as a single-column result headed
 * ModeName inside one query.
 */
package com.sap.xmii.Illuminator.services.blsactions.valuemap;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor {

    public ModeList() {
    }

    public void processRequest(QueryData wrapper) {
        // Ignore any parameter that is passed in
        IDataConsumer builder = wrapper.getBuilder();
        ListProcessor LP = new ListProcessor(builder);
        builder.QueryBegin();
        // Output follows the factory's CLASSES array, so adding an operation there also adds it to
        // this list.
        LP.processData(ValueMapConfigurationServiceFactory.getModes(), "ModeName");
        builder.QueryComplete();
    }
}
