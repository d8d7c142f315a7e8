package com.sap.xmii.Illuminator.connectors.XML;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.ListProcessor;

/**
 * Performs the Modelist Command
 */
final public class ModeQuery
{
    private XMLConnector connector;

    /**
     * The Public Constructor
     * @param conn the connector that owns this Mode Query
     */
    public ModeQuery(XMLConnector conn)
    {
        this.connector = conn;
    }

    /**
     * Retrieves the Modes supported by the XML connector throught the <CODE>builder</CODE> interface.
     * @param builder - The IDataCOnsumerHighlighter which will be receiving All methods
     *                  from this doQuery procedure
     */
    public void doQuery(IDataConsumer builder)
    {
        ListProcessor LP = new ListProcessor(builder);
        try
        {
            builder.QueryBegin();
            LP.processData(getModes(), "ModeName");
            builder.QueryComplete();
        }
        catch (Exception e)
        {
            ErrorHandler.handleError(this, "PROC_RECORD_ERROR", e.getMessage());
        }
    }

    /**
     * Get the supported Modes of this Connector
     * @return String[] The String Array of all the Modes. 
     */
    public static String[] getModes()
    {
        String[] modes = {"ModeList", "XMLQuery"};
        return modes;
    }
}
