/*
 * Connector that runs each request through a Processor chosen by mode. `doProcessRequest` wraps
 * the QueryData in a new Parameters object and reads its exec mode. It asks ProcessFactory for the
 * matching Processor and hands the request to it. Processors reach the stored parameters through
 * `getParameters`, so `setNewParameters` must run before a processor reads them.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class CatalogConnector extends AbstractConnector 
{
    /**
     * Replaced on every request by `setNewParameters`, and null until the first request.
     */
    private Parameters myParams;
    
    private final static Logger LOG = new Logger( CatalogConnector.class, 
                                            LogCategory.CONNECTOR );
    
    
    
    public CatalogConnector() 
    {
        super();
    }

    /**
     * These are the same mode names that ModeListProcessor writes out.
     */
    public String[] getQueryModes() 
    {
        return ProcessFactory.getModes();
    }

    public ConnectorStatus getStatus() 
    {
        String name = PropertiesUtil.getPropertyValue(getInitParams(),
                                                          "Name" );
        String type = PropertiesUtil.getPropertyValue(getInitParams(),
                                                          "ConnectorType" );

        // Name and type come from the init properties "Name" and "ConnectorType"; the third
        // argument is the constant true.
        return new ConnectorStatus(name, type, true );
    }

    protected Parameters getParameters() 
    {
        return myParams;
    }

    public void setNewParameters(QueryData pData) 
    {
        myParams = new Parameters(pData);
    }
    
    protected void doProcessRequest(QueryData pData) throws Exception 
    {    
        setNewParameters(pData);

        String sMode = myParams.getExecMode();
        Processor proc = ProcessFactory.createProcessor(sMode,this);
        
        // A null processor means ProcessFactory did not recognise the mode, so it is logged and
        // raised as INVALID_EXECMODE_ERROR.
        if (proc == null) 
        {
            LOG.error( "Invalid mode (" + sMode + ") used with ETC Connector" );
            throw new LHException( "INVALID_EXECMODE_ERROR", sMode );
        }
        
        proc.processRequest(pData);
    }
}
