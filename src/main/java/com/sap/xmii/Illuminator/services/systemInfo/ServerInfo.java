package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A processor impl to get all the server configuration information for a specific
 * server instance, or for a group of server instances belonging to the same connector.
 */
public class ServerInfo extends ServerAttribList {

    /**
     * Prints the attributes of a server instance or for a group of servers, using Illuminator output builder interface.
     * <p/>
     *
     * @param data The query data holding the request parameters and the output builder.
     */
    protected void printServerList(QueryData data) {
        IDataConsumer builder = data.getBuilder();

        String name = data.getParameters().getParameter("Name");
        String connector = data.getParameters().getParameter("Connector");

        try {
            if (!StringUtil.isNullOrEmpty(name)) {
                printOneServer(builder, name, SessionHandler.getLocalizer(data.getRequest()));
            } else if (!StringUtil.isNullOrEmpty(connector)) {
                printAll(builder, connector);
            } else {
                throw new LHException("NO_SERVER_ERROR");   //neither a server nor a connector was given
            }

        } catch (Throwable t) {
            data.getMessageStore().addFatalMessage(t.getLocalizedMessage());
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * Prints all attributes of the specified server instance as name/value rows.
     *
     * @param builder   The Illuminator output builder interface.
     * @param name      The name of the server.
     * @param localizer The localizer used for the column names.
     * @throws java.sql.SQLException when a RWDB exception occurs
     */
    private void printOneServer(IDataConsumer builder, String name, Localizer localizer)
            throws SQLException {
        Server server = ServerManager.get(name);

        if (server == null) {
            throw new LHException("NO_SERVER_ERROR");
        }

        Map map = createPrintableMap(server.getProperties());

        MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{
                localizer.getLabel("XCOL_NAME"),
                localizer.getLabel("XCOL_VALUE")},
                new int[]{Types.CHAR, Types.CHAR});

        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(myMetaData);

        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            builder.DataBegin();
            builder.PrintString((String) entry.getKey());
            builder.PrintString((String) entry.getValue());
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }

    /**
     * Prints the configuration information for all of the Servers of the given connector.
     *
     * @param builder   The Illuminator output builder interface.
     * @param connector The name of the connector (type).
     * @throws SQLException when the RWDB cannot be queried for server configuration info.
     */
    private void printAll(IDataConsumer builder, String connector) throws SQLException {
        List servers = ServerManager.list(connector);

        if (servers.size() < 1) {
            throw new LHException("NO_SERVER_ERROR");
        }

        builder.QueryBegin();
        builder.DatasetStart();

        Map map = createPrintableMap(((Server) servers.get(0)).getProperties());
        handleMetaData(map, builder);

        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            map = createPrintableMap(server.getProperties());

            builder.DataBegin();
            Iterator p = map.values().iterator();
            while (p.hasNext()) {
                builder.PrintString((String) p.next());
            }

            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }

}
