package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.localization.NamedObjectComparator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A processor impl to get all the server configuration information for a specific group of
 * server instances, belonging to the same connector.
 * <p/>
 * serverlist&Group=&Mask=Enabled
 * <p/>
 */
public class ServerAttribList implements IRequestProcessor {

    /**
     * Flag indicating whether to print hidden/secure properties.
     */
    private boolean isBinaryOutput = false;

    /**
     * Do nothing
     */
    public ServerAttribList() {
    }

    /**
     * Processes the QueryData and produces output values for this request.
     */
    public void processRequest(QueryData data) {

        isBinaryOutput = data.getBuilderMode().equals(BuilderMode.BINARY_FORMAT);

        printServerList(data);

    }

    /**
     * Prints the attributes of a server instance or for a group of servers, using the
     * Illuminator output builder interface.
     * <p/>
     *
     * @param data The query data holding the request parameters and the output builder.
     */
    protected void printServerList(QueryData data) {
        String sGroup = data.getParameters().getParameter("Group");
        String sMask = data.getParameters().getParameter("Mask");

        if (sMask == null)
            sMask = "Enabled";    //defaults to enabled servers

        String sMethod = data.getParameters().getParameter("Method");

        if (sMethod == null)
            sMethod = "";         //defaults to emtpy string

        Locale locale = SessionHandler.getLocale(data.getRequest());

        IDataConsumer builder = data.getBuilder();

        builder.QueryBegin();

        try {

            List<Server> servers = getServerList(locale, sGroup);

            if (sMask.equalsIgnoreCase("Disabled")) {
                if (sGroup != null)
                    printOneDisabledServer(servers, sGroup, sMethod, builder);
                else
                    printDisabledServers(servers, sMethod, builder);
            } else if (sMask.equalsIgnoreCase("All")) {
                if (sGroup != null)
                    printOneServer(servers, sGroup, sMethod, builder);
                else
                    printAllServers(servers, sMethod, builder);
            } else {
                if (sGroup != null)
                    printOneEnabledServer(servers, sGroup, sMethod, builder);
                else
                    printEnabledServers(servers, sMethod, builder);
            }

        } catch (Exception e) {
            data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
        }

        builder.QueryComplete();
    }

    /**
     * Return a list of server instances, restricted to the given connector if it is specified,
     * sorted by localized name.
     * <p/>
     *
     * @param locale        Helps to localize the name of objects in the list.
     * @param connectorName (optional) The name of the connector.
     * @return a list of Server objects
     * @throws SQLException when query to the RWDB fails
     */
    private List<Server> getServerList(Locale locale, String connectorName) throws SQLException {

        List<Server> servers;
        if (connectorName != null) {
            servers = ServerManager.list(connectorName);
        } else {
            servers = ServerManager.list();
        }

        NamedObjectComparator comparator = new NamedObjectComparator(locale);
        Collections.sort(servers, comparator);

        return servers;
    }

    /**
     * Prints the configuration information for all of the Servers defined in RWDB.
     *
     * @param servers The list of servers to print
     * @param method  (optional)  Restrict results to servers of this connector type.
     * @param builder The Illuminator output builder interface.
     * @throws SQLException when the RWDB cannot be queried for server configuration info.
     */
    private void printAllServers(List<Server> servers, String method, IDataConsumer builder) throws SQLException {
        printServers(null, method, builder, servers);
    }

    /**
     * Prints the configuration information for all Disabled Servers defined in RWDB.
     *
     * @param servers The servers list to print
     * @param method  (optional)  Restrict results to servers of this connector type.
     * @param builder The Illuminator output builder interface.
     * @throws SQLException when the RWDB cannot be queried for server configuration info.
     */
    private void printDisabledServers(List<Server> servers, String method, IDataConsumer builder) throws SQLException {

        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            if (server.isEnabled()) {
                i.remove();
            }
        }

        printServers(null, method, builder, servers);
    }

    /**
     * Prints the configuration information for all Enabled Servers defined in RWDB.
     *
     * @param servers The servers list to print
     * @param method  (optional)  Restrict results to servers of this connector type.
     * @param builder The Illuminator output builder interface.
     * @throws SQLException when the RWDB cannot be queried for server configuration info.
     */
    private void printEnabledServers(List<Server> servers, String method, IDataConsumer builder) throws SQLException {
        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            if (!server.isEnabled()) {
                i.remove();
            }
        }

        printServers(null, method, builder, servers);
    }

    /**
     * Prints all attributes of the servers belonging to the specified connector.
     *
     * @param servers       The list of servers to print
     * @param connectorName The name of the connector.
     * @param method        (optional)  Restrict results to servers of this connector type.
     * @param builder       The Illuminator output builder interface.
     * @throws SQLException when a RWDB exception occurs
     */
    private void printOneServer(List<Server> servers, String connectorName,
                                String method, IDataConsumer builder) throws SQLException {
        printServers(connectorName, method, builder, servers);
    }

    /**
     * Prints all attributes of the specified Disabled server instance
     *
     * @param servers       The servers list to print
     * @param connectorName The name of the connector.
     * @param method        (optional)   Restrict results to servers of this connector type.
     * @param builder       The Illuminator output builder interface.
     * @throws SQLException when a RWDB exception occurs
     */
    private void printOneDisabledServer(List<Server> servers, String connectorName,
                                        String method, IDataConsumer builder) throws SQLException {
        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            if (server.isEnabled()) {
                i.remove();
            }
        }

        printServers(connectorName, method, builder, servers);
    }

    /**
     * Prints all attributes of the specified Enabled server instance
     *
     * @param servers       The servers list to print
     * @param connectorName The name of the connector.
     * @param method        (optional)   Restrict results to servers of this connector type.
     * @param builder       The Illuminator output builder interface.
     * @throws SQLException when a RWDB exception occurs
     */
    private void printOneEnabledServer(List<Server> servers, String connectorName,
                                       String method, IDataConsumer builder) throws SQLException {
        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            if (!server.isEnabled()) {
                i.remove();
            }
        }

        printServers(connectorName, method, builder, servers);
    }

    /**
     * Helper method that generates the MetaData for the given properties and passes it
     * to the IDataConsumer interface.
     *
     * @param props   a Map object representing the configuration information of a server instance.
     * @param builder The Illuminator output builder interface.
     */
    protected void handleMetaData(Map props, IDataConsumer builder) {
        MetaData[] myMetaData = null;

        if (props != null) {
            myMetaData = MetaDataGenerator.generate(props);
        }

        builder.ProcessMetaData(myMetaData);
    }

    /**
     * Prints the attributes of the specified servers.
     *
     * @param connectorName The name of the connector.
     * @param method        (optional)   Restrict results to servers of this connector type.
     * @param builder       The Illuminator output builder interface.
     * @param servers       a list of Server objects used to get the properties
     */
    protected void printServers(String connectorName, String method, IDataConsumer builder, List servers) {
        if (servers == null)
            return;

        Iterator i = servers.iterator();
        while (i.hasNext()) {
            Server server = (Server) i.next();
            String name = server.getProperty("Connector");
            String type = server.getProperty("ConnectorType");

            if (!StringUtil.isNullOrEmpty(connectorName) && !name.equalsIgnoreCase(connectorName)) {
                continue;
            } else if (!StringUtil.isNullOrEmpty(method) && !method.equalsIgnoreCase(type)) {
                continue;
            }

            printit(server.getProperties(), builder);
        }
    }

    /**
     * Prints the configuration information for the server instance specified by the props parameter
     * <p/>
     * All DatasetStart, DataBegin, attribute name/values specified in props, DataEnd and DatasetEnd
     * method calls are made for the IDataConsumer parameter
     *
     * @param props   a Map object representing the configuration information of a server instance.
     * @param builder The Illuminator output builder interface.
     */
    protected void printit(Map props, IDataConsumer builder) {
        builder.DatasetStart();

        if (props != null) {
            Map map = createPrintableMap(props);

            handleMetaData(map, builder);

            builder.DataBegin();

            Iterator i = map.values().iterator();
            while (i.hasNext()) {
                builder.PrintString((String) i.next());
            }

            builder.DataEnd();
        }

        builder.DatasetEnd();
    }

    /**
     * Creates a Map lacking sensitive and other undesired properties
     *
     * @param props a Map of all the properties from which a subset will be extracted.
     * @return Map lacking sensitive and other undesired properties
     */
    protected Map createPrintableMap(Map props) {
        Map map = new TreeMap();
        map.putAll(props);

        if (!isBinaryOutput) {
            map.remove("Password");
            map.remove("RemoteLoginPassword");
        }
        return map;
    }
}
