/*
 * Processor for ModeList that passes the names from `ProcessFactory.getModes` to ListProcessor
 * under the label ModeName, between QueryBegin and QueryComplete.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class ModeListProcessor extends Processor
{

    public ModeListProcessor(CatalogConnector connector)
    {
        super(connector);
    }

    public void processRequest(QueryData pData) 
    {
        pData.getBuilder().QueryBegin();
        
        ListProcessor LP = new ListProcessor(pData.getBuilder());
        LP.processData(ProcessFactory.getModes(),"ModeName");
        
        pData.getBuilder().QueryComplete();
    }

    public String getMode()
    {
        return "ModeList";
    }
}
