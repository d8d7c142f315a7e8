package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.sql.Connection;

/**
 * This class implements the AlarmSuite connector's functionality.
 */
public final class AlarmSuite extends AbstractConnector {
    /**
     * Connector's parameters.
     */
    private Parameters parameters = null;
    /**
     * Current active connection.
     */
    private Connection connection = null;

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.connectors.IConnector#getQueryModes()
     */
    @Override
    public String[] getQueryModes() {
        return QueryFactory.getModes();
    }

    /**
     * Creates ConnectorStatus object.
     * @return new ConnectorStatus instance
     */
    @Override
    public ConnectorStatus getStatus() {
        String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
        String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");
        return new ConnectorStatus(name, type, getConnectionHolder());
    }

    /**
     * Creates new parameters object.
     * @param data current query
     * @see QueryData#getParameters()
     */
    public void setNewParameters(QueryData data) {
        parameters = new Parameters(data);
    }

    /**
     * Constructor
     */
    public AlarmSuite() {
        super();
    }

    /* (non-Javadoc)
    * @see com.sap.xmii.Illuminator.system.QueryMethods#doProcessRequest(com.sap.xmii.Illuminator.system.QueryData)
    */
    @Override
    public void doProcessRequest(QueryData data) {
        setNewParameters(data);
        String eMode = parameters.getExecMode();
        Query qtype = QueryFactory.createQueryType(eMode, this);
        if (qtype == null) {
            throw new LHException("INVALID_EXECMODE_ERROR", eMode);
        }

        ConnectionHolder holder = getConnectionHolder();
        if (holder == null) {
            throw new CommunicationException("NO_CONNECTION_ERROR");
        }

        connection = holder.getConnection();
        try {
            if (data.isCached()) {
                data.setCachedTime(System.currentTimeMillis());
            }

            /* Add metadata to output */
            data.getBuilder().QueryBegin();
            /* Process the request */
            qtype.processRequest(data);
            /* End output */
            data.getBuilder().QueryComplete();
        } finally {
            /* Return the connection to the pool */
            holder.releaseConnection(connection);
            connection = null;
        }
    }

    /**
     * Returns pointer to the Connector's parameters object.
     * @return current query parameters
     */
    protected Parameters getParameters() {
        return parameters;
    }

    /**
     * Returns a pointer to this Connector's connection.
     * @return current connection
     */
    protected Connection getConnection() {
        return connection;
    }

    /**
     * Creates a query string with column names.
     * @param allcolumns list of columns
     * @return comma separated list of columns
     */
    protected String buildColString(String[] allcolumns) {
        return StringUtil.expandList(allcolumns, ",");
    }
}
