package com.sap.xmii.Illuminator.connectors.ETCConnector;

/**
 * Processor for the "HistoryEvent" mode, using the base Processor behaviour.
 */
public class HistoryEventProcessor extends Processor
{

    public HistoryEventProcessor(CatalogConnector connector)
    {
        super(connector);
    }

    public String getMode()
    {
        return "HistoryEvent";
    }
}
