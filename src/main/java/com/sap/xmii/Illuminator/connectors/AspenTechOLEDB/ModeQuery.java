package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

import java.util.HashMap;

/**
 *<p>Title: ModeQuery</p>
 *<p>Description: This class returns the modes that are supported by this connector
 * </p>
 */
public final class ModeQuery extends Query implements IRequestProcessor {

    public ModeQuery(IP21OLEDB connector) {
        super(connector);
    }

    /**
     * Returns the list of modes. When hidden modes are requested, the
     * mode list is taken from the UDC connection instead.
     * @param data QueryData
     */
    public void processRequest(QueryData data) {
        String showHidden = data.getParameters().getParameter("DisplayHiddenModes");
        if (showHidden != null && Boolean.valueOf(showHidden).booleanValue()) {
			// support "hidden" modes in Universal
			
			HashMap params = new HashMap();
			params.put( "MODE", "MODELIST" );
			params.put( "DisplayHiddenModes", "true" );
            UDCQuery query = new UDCQuery( connector.getUDCParameters() );
            query.doQuery( data, params );
		}
		else
		{
			// return mode names (does not display hidden modes)
			ListProcessor LP = new ListProcessor( data.getBuilder() );
			data.getBuilder().QueryBegin();
			String[] modes = QueryFactory.getModes();
			LP.processData( modes, "ModeName" );
			data.getBuilder().QueryComplete();
		}
    }
}
