/*
 * Entry point for KPI requests. It creates fresh KPIParameters from the init parameters and
 * request data and keeps the input and query parameters. Modes TargetFolderList and TargetFileList
 * list target folders or files. Any other mode is handed to the Processor that ProcessFactory
 * creates for it. Processors read the state set here back through getParameters and
 * getQueryParameters, so it must be assigned before dispatch.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.connectors.MDO.MDOConnector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class KPIConnector extends AbstractConnector {
    private static final Logger LOG = new Logger(MDOConnector.class,
            LogCategory.CONNECTOR);

    private InputParams inputParams;

    private QueryParameters queryParams;

    /**
     * Replaced on each request, so it describes only the most recent request and is null before
     * the first one.
     */
    private KPIParameters parameters;

    public KPIConnector() {
    }

    protected void doProcessRequest(QueryData data) throws Exception {
        this.parameters = new KPIParameters(getInitParams(), data);
        this.inputParams = data.getParameters();
        this.queryParams = data.getQueryParams();

        String mode = data.getParameters().getParameter("mode");
        if (mode != null && (mode.equals("TargetFolderList") || mode.equals("TargetFileList"))) {
            String sClass = this.inputParams.getParameter("Class");
            String targetExt = FileConstants.getClassExtension(sClass);
            // A class with no known file extension falls back to the pattern "kpi%".
            if (targetExt == null)
                targetExt = "kpi%";
            processMode(this.parameters, targetExt);
        } else {
            Processor process = ProcessFactory.createProcessor(mode, this);
            // An unrecognised mode, including a missing one for which no processor exists, is
            // logged and rejected with INVALID_EXECMODE_ERROR.
            if (process == null) {
                LOG.error("Invalid mode (" + mode + ") used with KPI Connector");
                throw new KPIValidationException("INVALID_EXECMODE_ERROR", mode);
            }
            process.processRequest(data);
        }
    }

    public String[] getQueryModes() {
        return null;
    }

    public ConnectorStatus getStatus() {
        return null;
    }

    public Parameters getParameters() {
        return this.parameters;
    }

    public QueryParameters getQueryParameters() {
        return this.queryParams;
    }
}
