package com.sap.xmii.Illuminator.connectors.ETCConnector;

/**
 * Processor for the "History" mode, using the base Processor behaviour.
 */
public class HistoryProcessor extends Processor
{

    public HistoryProcessor(CatalogConnector connector)
    {
        super(connector);
    }

    public String getMode()
    {
        return "History";
    }
}
