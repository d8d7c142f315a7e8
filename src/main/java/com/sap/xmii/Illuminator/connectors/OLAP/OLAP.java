/*
 * Connector that answers OLAP requests according to a mode. Each request rebuilds its Parameters
 * from the query data and the connector's init properties. The Mode parameter then selects one of
 * three paths: listing the supported modes, running a query, or running a discovery request
 * through XMLARequestHandler.
 */
package com.sap.xmii.Illuminator.connectors.OLAP;

import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public final class OLAP extends AbstractConnector {
    private static final Logger LOG = new Logger(OLAP.class, LogCategory.CONNECTOR);
    private Parameters parameters;
	private QueryParameters queryParams;

    /**
     * Query Modes supported by the OLAP Connector
     */
    public static String MODE_MODE = "ModeList";
    public static String CUBELIST_MODE = "CubeList";
    public static String DIMENSIONLIST_MODE = "DimensionList";
    public static String MEASURELIST_MODE = "MeasureList";
    public static String SAPVARIABLELIST_MODE = "SAPVariableList";
    public static String SAPPROPERTYLIST_MODE = "SAPPropertyList";
    public static String QUERY_MODE = "Query";

    /**
     * Names reported by the ModeList mode, in this order, under the ModeName column.
     */
    public static String MODES[] = new String[]{MODE_MODE,
            CUBELIST_MODE,
            DIMENSIONLIST_MODE,
            MEASURELIST_MODE,
            SAPVARIABLELIST_MODE,
            QUERY_MODE};

    /**
     * Called at the start of every doProcessRequest, so getParameters reflects only the current
     * request.
     */
    public void setNewParameters(QueryData data) {
        this.parameters = new Parameters(data, this.getInitParams());
    }

    @Override
    public String[] getQueryModes() {
        return MODES;
    }

    @Override
    public ConnectorStatus getStatus() {
        return null;
    }

    protected Parameters getParameters() {
        return parameters;
    }
	
	protected QueryParameters getQueryParameters() {
		return queryParams;
	}

    @Override
    public void doProcessRequest(QueryData data) {
        // Parameters must be rebuilt before the mode is read, because getExecMode reads the new
        // request's inputs; a missing Mode yields an empty string, which falls to the invalid-mode
        // branch.
        setNewParameters(data);
		queryParams = data.getQueryParams();
        String sMode = parameters.getExecMode();
        // Mode names compare case-insensitively, so both query and QUERY reach the query branch.
        if (sMode.equalsIgnoreCase(MODE_MODE)) {

            ListProcessor LP =
                    new ListProcessor(data.getBuilder());

            // The mode list is emitted between QueryBegin and QueryComplete on the request's
            // builder.
            data.getBuilder().QueryBegin();

            LP.processData(MODES, "ModeName");

            data.getBuilder().QueryComplete();
        } else if (sMode.equalsIgnoreCase(QUERY_MODE)) {
            try {
                XMLARequestHandler.executeRequest(this, data);
            }
			catch (CommunicationException e) {
				// CommunicationException passes through unchanged; any other Throwable, errors
				// included, is wrapped in an LHException.
				throw e;
			}
			catch (Throwable ex) {
                throw new LHException(ex);
            }
        } else if (sMode.equalsIgnoreCase(CUBELIST_MODE)
                || sMode.equalsIgnoreCase(SAPVARIABLELIST_MODE)
                || sMode.equalsIgnoreCase(DIMENSIONLIST_MODE)
                || sMode.equalsIgnoreCase(MEASURELIST_MODE)
                || sMode.equalsIgnoreCase(SAPPROPERTYLIST_MODE)) {
            try {
                XMLARequestHandler.discoverRequest(this, data);
            }
			catch (CommunicationException e) {
				throw e;
			}
			catch (Throwable ex) {
                throw new LHException(ex);
            }
        } else {
            LOG.error("Invalid execution mode (" + sMode + ") for OLAP query");
            // Any other mode is logged and rejected with INVALID_EXECMODE_ERROR carrying the mode
            // text.
            throw new LHException("INVALID_EXECMODE_ERROR", sMode);
        }
    }
}
