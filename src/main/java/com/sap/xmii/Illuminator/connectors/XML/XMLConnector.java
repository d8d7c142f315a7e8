package com.sap.xmii.Illuminator.connectors.XML;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;

import java.util.Map;

/**
 * XMLConnector is the class that responds to an XML request
 */
public class XMLConnector implements Connector
{

    private Parameters myParams;
    private QueryParameters queryParams;

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.Illuminator.server.Connector#initialize(java.util.Map, com.sap.xmii.Illuminator.tools.database.ConnectionHolder)
     */
    public void initialize(Map parameters, ConnectionHolder holder)
    {
        // Do Nothing
    }

    /**
     * Obtain the list of Query modes supported by this Connector
     * @return <CODE>ModeQuery.getModes();</CODE>
     */
    public String[] getQueryModes()
    {
        return ModeQuery.getModes();
    }

    /* Gets Status Information about this Connector
     * @see com.sap.xmii.Illuminator.server.Connector#getStatus()
     */
    public ConnectorStatus getStatus()
    {
        return null;
    }

    /**
      * Retrieve the Parameter object for this connector
      * @return The parameters for this connector
      */
    protected Parameters getParameters()
    {
        return myParams;
    }

    /**
      * Retrieve the QueryParameters object for this connector
      * @return The query Parameters for this connector
      */
    protected QueryParameters getQueryParameters()
    {
        return queryParams;
    }

    /*
     * Overridden method of the processRequest interface
     * @param data - requested query 
     */
    public void processRequest(QueryData data)
    {
        myParams = new Parameters(data);

        queryParams = data.getQueryParams();
        String Emode = myParams.getMode();
        if (Emode.equalsIgnoreCase("ModeList"))
        {
            ModeQuery query = new ModeQuery(this);
            query.doQuery(data.getBuilder());
        }
        else if (Emode.equalsIgnoreCase("XMLQuery") || Emode.equalsIgnoreCase("Query"))
        {
            XMLQuery query = new XMLQuery(this);
            query.doQuery(data);
        }
        else
        {
            ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", Emode);
        }
    }
}
