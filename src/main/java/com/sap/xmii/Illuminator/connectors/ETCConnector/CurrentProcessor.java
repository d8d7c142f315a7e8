/*
 * Processor whose mode name is Current; request handling is inherited from Processor.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

public class CurrentProcessor extends Processor
{
    public CurrentProcessor(CatalogConnector connector) 
    {
        super(connector);
    }

    public String getMode()
    {
        return "Current";
    }
}
