package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.localization.NamedObject;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A <code>Server</code> is an individual instance of a
 * data server. Each server has a name, description, type and maintains its own
 * database connection pool. A <code>Server</code> is
 * responsible for starting and stopping the server.
 * 
 * 
 */
public class Server implements NamedObject {

    private static final Logger LOG = new Logger(Server.class,
            LogCategory.CONNECTOR);

    /**
     * The server name.
     */
    private String name;

    /**
     * The class name of the server.
     */
    private String className = "";

    /**
     * The server description.
     */
    private String description;

    /**
     * Is the server enabled?
     */
    private boolean enabled = false;

    /**
     * Is the server connected to the database?
     */
    private boolean connected = false;

    /**
     * The actual connection holder.
     */
    private ConnectionHolder holder;

    /**
     * The connector type created.
     */
    private String connectorType = null;

    /**
     * Is the server running or not?
     */
    private boolean running = false;

    private boolean starting = false;

    /**
     * A collection of properties for the server
     */
    private Map<String, String> properties;
    
    private List <String> users;

    /**
     * Construct a new <code>Server</code>.
     * 
     * @param properties
     *            The properties used to configure the server.
     */
    public Server(Map<String, String> properties) {
        parseProperties(properties);
    }

    /**
     * Obtain the server's name.
     * 
     * @return The server's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Obtain the server's description.
     * 
     * @return The server's description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Obtain the server object's class name.
     * 
     * @return The server object's class name.
     */
    public String getServerClassName() {
        return className;
    }

    /**
     * Obtain the value of a property.
     * 
     * @param name
     *            The name of the property to obtain.
     * @return The value of the specified property.
     */
    public String getProperty(String name) {
        return PropertiesUtil.getPropertyValue(properties, name);
    }

    /**
     * Obtain all server properties as a map.
     * 
     * @return The server properties as a map.
     */
    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Is the server currently connected to the database?
     * 
     * @return <code>true</code> if the server is connected to the database,
     *         <code>false</code> otherwise.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Is the server enabled or not?
     * 
     * @return <code>true</code> if the server is enabled, <code>false</code>
     *         otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the enabled state of the server.
     * 
     * @param value
     *            Set the value of the enabled state.
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Start the server.
     */
    public void start() {
        // The early return happens only when a holder already exists and a start is still marked
        // in progress; otherwise a second call shuts down any existing holder and builds a new
        // one.
        if ((holder != null) && starting) {
            return;
        }
        starting = true;
        boolean info = LOG.isInfoEnabled();
        if (info) {
            LOG.info("Starting data server " + this.toString());
        }

        // createHolder handles its own failures, so this catch only guards unexpected errors;
        // "Completed startup" is still logged after a failure.
        try {
            if (holder != null) {
                holder.shutdown();
            }
            holder = this.createHolder(properties);
        } catch (Throwable t) {
            if (info) {
                LOG.info("Error starting up data server " + name);
            }
        }

        if (info) {
            LOG.info("Completed startup for server " + name);
        }
        // The flag is cleared on every path, since all throwables are caught above.
        starting = false;
    }

    /**
     * Stop the server.
     */
    public void stop() {
        // A server with no database never gets a holder, so stopping it only clears running
        // before returning early.
        if (holder == null) {
            running = false;
            return;
        }
        holder.shutdown();

        holder = null;
        connected = false;
        running = false;
    }

    /**
     * Is the server running?
     * 
     * @return <code>true</code> if the server is running, <code>false</code>
     *         otherwise.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Is the server starting?
     * 
     * @return <code>true</code> if the server is starting, <code>false</code>
     *         otherwise.
     */
    public boolean isStarting() {
        return starting;
    }

    /**
     * Obtain the connection holder for the server.
     * 
     * @return The server's connection holder.
     */
    public ConnectionHolder getConnectionHolder() {
        return holder;
    }

    /**
     * Get the connector type
     * 
     * @return connector type
     */
    public String getConnectorType() {
        return connectorType;
    }

    /**
     * Return a connector for the server.
     * 
     * @return An instance of Connector for the server.
     */
    public Connector getConnector() {
        // A new connector instance is created by reflection on every call; it gets the live
        // holder, which is null if the server was not started or needs no database.
        Connector connector = createConnector(className);
        if (connector != null) {
            connector.initialize(properties, holder);
        } else {
            LOG.error("Unable to create instance of server " + name);
            throw new LHException("INVALID_SERVER_ERROR", name);
        }
        return connector;
    }

    public int compareTo(Object object) {
        if (object instanceof Server) {
            final Server server = (Server) object;
            // Comparison is by name only and throws on null names or non-Server arguments.
            return name.compareTo(server.getName());
        }
        throw new UnsupportedOperationException(
                "Servers can only be compared to other Servers.");
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Server ");
        buf.append("[name=").append(name);
        buf.append(",className=").append(className);
        buf.append(",description=").append(description);
        buf.append(",enabled=").append(enabled);
        buf.append(",connected=").append(connected);
        buf.append(",holder=").append(holder);
        buf.append(']');
        return buf.toString();
    }

    /**
     * The stored map is a sorted copy, so getProperties lists keys in order and later changes to
     * the caller's map are not seen; lookups below read the caller's original map.
     */
    private void parseProperties(Map<String, String> properties) {
        // create a sorted map
        this.properties = new TreeMap<String, String>(properties);

        name = PropertiesUtil.getPropertyValue(properties, "Name");
        if (name == null) {
            throw new LHException("INVALID_SERVER_NAME");
        }

        description = PropertiesUtil
            .getPropertyValue(properties, "Description");
        String connector = PropertiesUtil
            .getPropertyValue(properties, "Connector");
        // the ServerPackage property specifies the package of the connector class
        String serverPackage = PropertiesUtil
            .getPropertyValue(properties, "ServerPackage");
        // If either property is missing, the class name contains "null" and creating the connector
        // fails later in getConnector, not here.
        className = serverPackage + "." + connector;

        // A missing or unparsable Enabled value leaves the server disabled.
        setEnabled(ConversionUtil.safeStringToBoolean(PropertiesUtil
            .getPropertyValue(properties, "Enabled"), false));
        connectorType = PropertiesUtil.getPropertyValue(properties,
            "ConnectorType");
    }

    private ConnectionHolder createHolder(Map<String, String> props) {
        ConnectionHolder holder = null;
        String jdbcDriver = props.get("JDBCDriver");

        // Only a JDBCDriver property makes the server open a database pool; without one it is
        // marked running but never connected.
        if (jdbcDriver != null) {
            holder = new ConnectionHolder();
            try {
                holder.addDBConnectionPool(props);
                connected = true;
                running = true;
            } catch (Throwable e) {
                LOG.fatal("Unable to create connection to database for " + name,
                        e);
                // On pool failure the partly built holder is discarded rather than returned, so
                // start leaves the holder null.
                holder = null;
                connected = false;
                running = false;
            }
        } else {
            // no database required
            running = true;
        }
        
        return holder;
    }

    private static Connector createConnector(String className) {
        Connector connector = null;
        // An empty parameter array selects the public no-argument constructor; a connector class
        // without one cannot be created.
        Class[] intArgsClass = new Class[0];
        Object[] intArgs = new Object[0];
        try {
            Class connectorDefinition = Class.forName(className);
            Constructor intArgsConstructor = connectorDefinition
                .getConstructor(intArgsClass);
            connector = (Connector) createObject(intArgsConstructor, intArgs);
        } catch (Throwable e) {
            LOG.error("Unable to create instance of server " + className, e);
        }
        return connector;
    }

    /**
     * Every reflective failure gives null instead of an exception; getConnector turns that null
     * into INVALID_SERVER_ERROR.
     */
    private static Object createObject(Constructor constructor, Object[] arguments) {
        Object object = null;
        try {
            object = constructor.newInstance(arguments);
        } catch (InstantiationException e) {
            // Cannot Instantiate The Object
        } catch (IllegalAccessException e) {
            // Cannot Access The Constructor
        } catch (IllegalArgumentException e) {
            // Illegal arguments have been passed
        } catch (InvocationTargetException e) {
            // Constructor Threw An Exception
        }
        return object;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    /**
     * Release a connection
     * 
     * @param conn
     * @throws SQLException
     */
    public void releaseConnection(Connection conn) throws SQLException {
        if (conn == null) {
            return;
        }

        ConnectionHolder holder = this.getConnectionHolder();
        // With no holder the connection is closed directly; nulling the parameter only affects the
        // local copy.
        if (holder != null) {
            holder.releaseConnection(conn);
        } else if (!conn.isClosed()) {
            conn.close();
            conn = null;
        }
    }
}
