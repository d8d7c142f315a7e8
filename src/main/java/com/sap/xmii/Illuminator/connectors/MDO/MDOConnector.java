package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Dispatches a request either to a file-listing mode or to the processor for the requested Mode.
 */
public class MDOConnector extends AbstractConnector {
    /** Trace logger category. */
    private static final Logger LOG = new Logger(MDOConnector.class,
            LogCategory.CONNECTOR);

    /** Input parameters from the runtime. */
    private InputParams inputParams;

    /** Query parameters for the MDO. */
    private QueryParameters queryParams;

    /** Connector parameters/. */
    private MDOParameters parameters;

    /**
     * Method doProcessRequest
     *
     * @param data The query data.
     *
     * @throws Exception Exceptions from the connector.
     */
    protected void doProcessRequest(final QueryData data) throws Exception {

        // Get the input parameters
        parameters = new MDOParameters(getInitParams(), data);
        inputParams = data.getParameters();
        queryParams = data.getQueryParams();

        // Handle the connector and execmode
        String mode = getExecMode();
        // The folder and file list modes filter by the class extension and fall back to the
        // pattern mdo% when the class is unknown.
        if (mode.equals("TargetFolderList") || mode.equals("TargetFileList")) {
            String sClass = inputParams.getParameter("Class");
            String targetExt = FileConstants.getClassExtension(sClass);
            if (targetExt == null) {
                targetExt = "mdo%";
            }
            processMode(parameters, targetExt);
        } else {
            // Create the mode processor
            Processor process = ProcessFactory.createProcessor(mode, this);
            if (process == null) {
                LOG.error("Invalid mode (" + mode + ") used with MDO Connector");
                throw new LHException("INVALID_EXECMODE_ERROR", mode);
            }
            try {
                // Process the request
                process.processRequest(data);
            } catch (LHException ex) {
                throw ex;
            } catch (Exception ex) {
                // Communication errors pass through unchanged only when the request has template
                // properties. Every other non-LH exception is wrapped in an LHException.
                if (ex instanceof CommunicationException
                        && data.getParameters().getTemplateProperties().size() > 0) {
                    throw ex;
                } else {
                    throw new LHException(ex);
                }
            }
        }
    }

    public String[] getQueryModes() {
        return ProcessFactory.getModes(null);
    }

    public ConnectorStatus getStatus() {
        return null;
    }

    /**
     * Method getQuery
     *
     * @return the query parameter.
     */
    public String getQuery() {
        String query = inputParams.getParameter("Query");
        return query == null ? "" : query;
    }

    /**
     * Method getRowCount
     *
     * @return the row count parameter.
     */
    public int getRowCount() {
        String count = inputParams.getParameter("RowCount");
        // Defaults to 60 rows when RowCount is absent. A value that is not a number throws
        // NumberFormatException.
        return count == null ? 60 : Integer.parseInt(count);
    }

    /**
     * Method getExecMode
     *
     * @return the exec mode.
     */
    public String getExecMode() {
        String mode = inputParams.getParameter("Mode");
        // Returns an empty string when Mode is absent, so the equals checks and processor lookup
        // never receive null.
        return mode == null ? "" : mode;
    }

    /**
     * Method getParameters
     *
     * @return the parameters object.
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Method getQueryParameters
     *
     * @return the query parameters
     *
     */
    public QueryParameters getQueryParameters() {
        return queryParams;
    }
}
