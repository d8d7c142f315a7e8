/*
 * Routes a connector request by its Mode parameter. ModeList writes the supported mode names to
 * the request's builder through ModeQuery. Query hands the whole request to a new Engine, which
 * runs several templates and merges their results. Any other value is reported as an invalid
 * execution mode.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;

import java.util.Map;

public class AggregateConnector implements Connector
{

    /** Creates a new instance of AggregateConnector */
    public AggregateConnector()
    {
    }
    
    public void initialize(Map properties, ConnectionHolder ch)
    {
    }

    /**
     * Mode names come from ModeQuery, the same class that answers a ModeList request.
     */
    public String[] getQueryModes()
    {
        return ModeQuery.getModes();
    }

    public void processRequest(QueryData data )
    {
        //hand the request to the engine, which retrieves and aggregates all relevant data
      
        String mode = data.getParameters().getParameter("Mode");
        // A missing Mode is reported with the same error key as an unrecognized one; this null
        // check must come first because equalsIgnoreCase is called on mode in the branches below.
        if(mode == null)
        {
          ErrorHandler.handleError(this,"INVALID_EXECMODE_ERROR", mode);  
        }
        else if(mode.equalsIgnoreCase("ModeList"))
        {
            ModeQuery query = new ModeQuery(this);
            query.doQuery(data.getBuilder());
        }
        else if(mode.equalsIgnoreCase("Query"))
        {
         // Only LHException is caught here; the engine rethrows its own failures as one.
         try
         {
            Engine engine = new Engine();
            engine.processRequest(data);
         }
         catch(LHException ex)
         {
            ErrorHandler.handleError(this, ex);
         }
        }
        else
        {
          ErrorHandler.handleError(this,"INVALID_EXECMODE_ERROR", mode);  
        }

    }

    public ConnectorStatus getStatus()
    {
        return null;
    }

}
