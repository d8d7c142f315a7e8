/*
 * Reports the connection status of every enabled server as one dataset. buildMetaData first
 * defines six columns whose descriptions are localized for the request's session, then
 * printConnStatus writes one row per enabled server in the same column order. If a server's
 * connector or status cannot be obtained, the error is logged and a fallback status built from the
 * server's name and connector type is used. Every enabled server therefore still gets a row, and
 * one failing server does not abort the report.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import javax.servlet.http.HttpServletRequest;
import java.sql.Types;

public final class Status implements IRequestProcessor {

    /**
     * Logging support.
     */
    private static final Logger LOG = new Logger(Status.class, LogCategory.SERVICE);


    private QueryData data;

    /**
     * Request Processor Implementation.
     *
     * @param data The Request wrapper from which connections can be gotten.
     */
    public void processRequest(QueryData data) {
        this.data = data;
        printConnStatus(data.getBuilder(), data.getRequest());
    }

    /**
     * Prints the connector status information for all of the enabled servers.
     *
     * @param builder The Illuminator output builder interface.
     * @param request The request used to localize the column descriptions.
     */
    private void printConnStatus(IDataConsumer builder, HttpServletRequest request) {
        // The metadata is built before QueryBegin, so a failing label lookup throws before any
        // output has started.
        MetaData[] myMetaData = buildMetaData(SessionHandler.getLocalizer(request));

        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(myMetaData);

        ServerManager.getInstance();
        Server servers[] = ServerManager.getInstance().getEnabled();
        ConnectorStatus status;
        for (int i = 0; i < servers.length; i++) {
            // Reset on every pass so that a server whose lookup throws never reuses the previous
            // server's status in its row.
            status = null;
            // Any Throwable from getConnector or getStatus is caught here, and the loop goes on to
            // the next server.
            try {
                Connector connector = servers[i].getConnector();
                status = connector.getStatus();
            } catch (Throwable t) {
                LOG.error("Unable to get status for " + servers[i], t);
            }

            // Covers both a thrown lookup and a getStatus call that returned null; the third
            // constructor argument is passed as null.
            if (status == null) {
                status = new ConnectorStatus(servers[i].getName(), servers[i].getConnectorType(),
                        null);
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(status);
            }

            // Row values must follow the metadata order exactly: two strings, three integers, then
            // one double for the maximum wait time.
            builder.DataBegin();
            builder.PrintString(status.getName());
            builder.PrintString(status.getType());
            builder.PrintInteger(status.getInuse());
            builder.PrintInteger(status.getAvailable());
            builder.PrintInteger(status.getMaxUsed());
            builder.PrintDouble(status.getMaxWaitTime());
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }

    /**
     * private method that parses the localizer message token information
     * to build the meta data object
     *
     * @param localizer The localizer to use for generating column names
     * @return the meta data object describing our columns
     */
    private MetaData[] buildMetaData(Localizer localizer) {
        // Array index fixes the column position, so adding, removing or reordering entries
        // requires the same change to the Print calls in printConnStatus.
        MetaData[] metaData = new MetaData[6];

        metaData[0] = new MetaData();
        // Column names are fixed identifiers; only the descriptions below change with the
        // session's language.
        metaData[0].setColumnName("Server_Name");
        metaData[0].setColumnDescription(localizer.getLabel("XCOL_SERVER_NAME"));
        metaData[0].setSQLDataType(Types.CHAR);

        metaData[1] = new MetaData();
        metaData[1].setColumnName("Connector_Type");
        metaData[1].setColumnDescription(localizer.getLabel("XFLD_CONNECTOR_TYPE"));
        metaData[1].setSQLDataType(Types.CHAR);

        metaData[2] = new MetaData();
        metaData[2].setColumnName("Connections_Used");
        metaData[2].setColumnDescription(localizer.getLabel("XCOL_CONNECTIONS_USED"));
        metaData[2].setSQLDataType(Types.INTEGER);

        metaData[3] = new MetaData();
        metaData[3].setColumnName("Available_Connections");
        metaData[3].setColumnDescription(localizer.getLabel("XCOL_AVAILABLE_CONNECTIONS"));
        metaData[3].setSQLDataType(Types.INTEGER);

        metaData[4] = new MetaData();
        metaData[4].setColumnName("Max_Connections_Used");
        metaData[4].setColumnDescription(localizer.getLabel("XCOL_MAX_CONNECT_USED"));
        metaData[4].setSQLDataType(Types.INTEGER);

        metaData[5] = new MetaData();
        metaData[5].setColumnName("Max_Wait_Time");
        metaData[5].setColumnDescription(localizer.getLabel("XCOL_MAX_WAIT_TIME"));
        metaData[5].setSQLDataType(Types.DOUBLE);

        return metaData;
    }
}
