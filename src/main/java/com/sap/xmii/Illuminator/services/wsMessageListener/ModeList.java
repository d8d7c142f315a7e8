/*
 * Lists the mode names known to WSMessageListenerFactory, handing them to ListProcessor under the
 * column ModeName between the builder's QueryBegin and QueryComplete calls.
 */
package com.sap.xmii.Illuminator.services.wsMessageListener;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor {

    public ModeList() {
    }

    @Override
    public void processRequest(QueryData wrapper) {

        IDataConsumer builder = wrapper.getBuilder();

        ListProcessor LP = new ListProcessor(builder);

        builder.QueryBegin();

        // These are the same names that createRequest accepts.
        LP.processData(WSMessageListenerFactory.getModes(), "ModeName");

        builder.QueryComplete();
    }
}
