/*
 * Writes the connector's supported mode names as a list, one ModeName row each, between QueryBegin
 * and QueryComplete.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.ListProcessor;

public final class ModeQuery
{
    private AggregateConnector connector;

    /** Creates a new instance of ModeQuery */
    public ModeQuery(AggregateConnector conn)
    {
        connector = conn;
    }

    public void doQuery(IDataConsumer builder)
    {
        // write the list of supported modes to the output
        ListProcessor LP = new ListProcessor(builder);
        try
        {
            builder.QueryBegin();
            LP.processData(getModes(), "ModeName");
            builder.QueryComplete();
        }
        catch(Exception e)
        {
            // A failure while writing is reported as PROC_RECORD_ERROR with the exception message.
            ErrorHandler.handleError(this, "PROC_RECORD_ERROR", e.getMessage() );
        }
    }
    
    public static String[] getModes()
    {
        // A fresh array per call, so callers cannot change the list others see.
        String[] modes = {"ModeList", "Query"};
        return modes;
    }

}
