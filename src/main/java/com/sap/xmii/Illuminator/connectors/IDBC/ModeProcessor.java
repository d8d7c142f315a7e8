package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * <code>ModeProcessor</code> sends the execution modes
 * configured for this connector type to the
 * Fetcher in order to build up the connector-specific
 * part of the "configure query" dialog.
 */
public final class ModeProcessor extends Processor
{
    /**
     * Constructor.
     *
     * @param parent a reference to owning <code>IDBC</code> object
     */
    public ModeProcessor( IDBC parent )
    {
        super( parent );
    }

    /**
     * Process the query request.
     *
     * @param data a <code>QueryData</code> object
     */
    @Override
    public void processRequest( QueryData data )
    {
        ListProcessor LP = new ListProcessor( data.getBuilder() );

        data.getBuilder().QueryBegin();

        String[] modes = ProcessFactory.getModes();
        LP.processData( modes, "ModeName" );

        data.getBuilder().QueryComplete();
    }
}
