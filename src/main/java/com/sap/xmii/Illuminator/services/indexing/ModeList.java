package com.sap.xmii.Illuminator.services.indexing;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeList implements IRequestProcessor
{
    @Override
	public void processRequest(QueryData wrapper)
    {
        // Get the data builder
        IDataConsumer builder = wrapper.getBuilder();

        // Create a list processor to process the data for us
        ListProcessor LP = new ListProcessor(builder);

        // Indicate the beginning of a query
        builder.QueryBegin();

        // Output the list of available modes
        LP.processData(IndexingServiceFactory.getModes(),
                "ModeName");

        // End the query and return
        builder.QueryComplete();
    }
}
