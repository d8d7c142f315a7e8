package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;

/**
 * Super class for those classes that process
 * requests for fetching query data.
 */
public abstract class Processor
{
    /** Logger instance */
    protected static final Logger LOG = new Logger( Processor.class, LogCategory.CONNECTOR );

    /** IDBC object */
    private IDBC connector;

    /**
     * Constructor.
     *
     * @param parent a <code>IDBC</code> object reference
     */
    public Processor( IDBC parent )
    {
        connector = parent;
    }

    /**
     * Retrieve the <code>IDBC</code> object associated with this instance
     *
     * @return a <code>IDBC</code> object
     */
    public IDBC getConnector()
    {
        return connector;
    }

    /**
     * Method to be implemented by subclass.
     *
     * @param data a <code>QueryData</code> objects
     * @throws SQLException 
     */
    public abstract void processRequest( QueryData data ) throws SQLException;
}
