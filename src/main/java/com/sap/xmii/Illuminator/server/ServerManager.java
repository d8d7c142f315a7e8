/*
 * Manages data server configurations and the set of running servers. Static methods pass
 * configuration changes to ServerDAO and, when a change touches a running or enabled server, send
 * a reload notification and clear the data source caches. XML import and export map each server to
 * a "Server" element whose attributes are its properties, with password fields decrypted or
 * encrypted along the way. A lazily created singleton loads per-connector defaults once and keeps
 * the running servers in a map keyed by upper-cased name. load and reload stop servers before
 * starting them again, and hasFinishedStartup reports whether a full load has finished since the
 * last shutdown.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.connectors.IDBC.DataSourceCache;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.migration.DynamicQueryMigrator;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerManager
{
    private static final Logger LOG = new Logger(ServerManager.class, LogCategory.CONNECTOR);

    // the singleton instance of this class
    private static ServerManager instance;

    //this variable tells whether we have done with 
	//starting all the servers during the startup sequence
    private static boolean areServersStarted = false;
    /**
     * Retrieves server configuration
     */
    public static Server get(String name) throws SQLException
    {
        return ServerDAO.select(name);
    }

    /**
     * Adds Server with properties
     */
    public static void add(Map<String, String> properties, String username) throws Exception
    {
    	Server server = new Server(properties);
    	add(server, username);
    }
    
    /**
     * Adds a server
     */
    public static void add(Server server, String username) throws Exception
    {
        if (LOG.isDebugEnabled()) LOG.debug("Adding server: " + server);

        // The notification goes out only for an enabled server, so adding a disabled server
        // changes only the database.
        ServerDAO.insert(server, username);
        if (server.isEnabled())
        {
            getInstance().sendNotificationMessage(server.getName());
        }
    }

    /**
     * Deletes server.
     */
    public static void delete(String name) throws Exception
    {
        // A null name returns before the DAO is called, and no notification is sent.
        if (name == null) return;
        if (LOG.isDebugEnabled()) LOG.debug("Deleting server " + name);

        ServerDAO.delete(name);
        // getEnabled reads the in-memory running map, not the database, so a server that was
        // running still counts here after the row is deleted, and a reload is sent to stop it.
        if (getInstance().getEnabled(name) != null) getInstance().sendNotificationMessage(name);
    }

    /**
     * Updates server with new properties.
     */
    public static void update(Map<String, String> properties, String username) throws Exception
    {
    	Server server = new Server(properties);
    	update(server, username);
    }

    /**
     * Updates server with new properties.
     */
    public static void update(Server server, String username) throws Exception
    {
        String name = server.getName();
        if (LOG.isDebugEnabled()) LOG.debug("Updating server: " + server);

        ServerDAO.update(server, username);
        // A reload is sent if the new state is enabled or the server is running now, so disabling
        // a running server also triggers a reload that stops it.
        if (server.isEnabled() || getInstance().getEnabled(name) != null) getInstance().sendNotificationMessage(name);
    }

    /**
     * Updates server with new properties.
     * Method may cause the server to be reloaded if there's a change in serverclass
     */
    public static void updateChange(Server server, String username) throws Exception
    {
        String name = server.getName();
        if (LOG.isDebugEnabled()) LOG.debug("Updating server: " + server);

        ServerDAO.updateChange(server, username);
        // Same notification rule as update; only the DAO call differs.
        if (server.isEnabled() || getInstance().getEnabled(name) != null) getInstance().sendNotificationMessage(name);
    }

    /**
     * Returns whether a server with the given name exists
     */
    public static boolean exists(String name) throws SQLException
    {
        return ServerDAO.exists(name);
    }

    /**
     * Returns an array of server names
     */
    public static String[] getServerNames() throws SQLException
    {
        List<String> list = ServerDAO.getServerNames();
        return list.toArray(new String [0]);
    }

    /**
     * Returns a list of server names
     */
    public static List<String> getServerNameList() throws SQLException
    {
        return ServerDAO.getServerNames();
    }
    
    /**
     * Gets server list
     */
    public static List<Server> list() throws SQLException
    {
        return ServerDAO.select();
    }

    /**
     * Gets server list filtered by connector
     */
    public static List<Server> list(String connector) throws SQLException
    {
        return ServerDAO.selectByConnector(connector);
    }

    /**
     * Loads server objects from an XML representation
     */
    public static List<Server> fromXML(Document doc, Encryptor encryptor) throws Exception
    {
        List<Server> servers = new ArrayList<Server>();
        XPathEvaluator eval = new XPathEvaluator(doc);

        // Only Server elements directly under the Servers root are read.
        NodeList nodes = eval.selectList("/Servers/Server");
        for (int i=0; i<nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            Map map = XMLUtil.AttributesToProperties(node.getAttributes());
            String connector = (String) map.get("Connector");
            // Entries with no Connector attribute are skipped without error.
            if (connector != null)
            {
                // Order matters: passwords are decrypted first, then the map is migrated and
                // passed to ServerUtils.addDefaults, and only then is the Server built.
                EncryptUtils.decryptPasswordFields(map, encryptor);
                DynamicQueryMigrator.migrateDataServer(map, doc);
                ServerUtils.addDefaults(connector, map);
                Server server = new Server(map);
                servers.add(server);
            }
        }
        return servers;
    }

    /**
     * Creates an XML representation of a list of data servers
     */
    public static Document toXML(List<Server> servers, Encryptor encryptor) throws Exception
    {
    	Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("Servers"); 
    	rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
    	doc.appendChild(rootElement);
    	
        for (Iterator<Server> i = servers.iterator(); i.hasNext();)
        {
            Server server = i.next();
            // The TreeMap is a new map, so encryption changes this copy rather than the server's
            // own map, and attributes are written in sorted key order.
            Map<String, String> map = new TreeMap<String, String>(server.getProperties());
            EncryptUtils.encryptPasswordFields(map, encryptor);

            Element element = doc.createElement("Server");  
            for (Map.Entry<String, String> entry : map.entrySet())
            {
            	element.setAttribute(entry.getKey(), entry.getValue());
            }
            
            rootElement.appendChild(element);                 
        }

        return doc;
    }

    // ==================== active server manager ====================

    public static synchronized ServerManager getInstance()
    {
        // Synchronized on the class, so only one instance is created even if first calls race; the
        // first call also runs the constructor's database read of defaults.
        if (instance == null) instance = new ServerManager();
        return instance;
    }

    // private data members
    private Map<String, Map<String, String>> defaults = new HashMap<String, Map<String, String>> ();
    /**
     * Keys are names upper-cased with Locale.ENGLISH, so lookups ignore case, and the TreeMap
     * keeps getEnabled() output sorted by that key.
     */
    private Map<String, Server> enabledServers = new TreeMap<String, Server> ();

    // private constructor
    private ServerManager()
    {
        if (LOG.isInfoEnabled()) LOG.info("Initializing Server Manager...");

        try
        {
            if (LOG.isInfoEnabled()) LOG.info("Loading server defaults from database...");
            // If this read fails, the error is logged and defaults keeps the empty map it was
            // given at declaration, so the instance is still created.
            defaults = ServerDAO.getDefaults();
        }
        catch (Throwable t)
        {
            LOG.error("Unable to load all of the server information", t);
        }
    }

    /**
     * Returns the names of the connectors that have default settings
     */
    public String[] getDefaultConnectorNames()
    {
        return defaults.keySet().toArray(new String[0]);
    }


    /**
     * Returns default parameters for a given connectors or null if a connector was not found
     */
    public Map<String, String> getDefaultProperties(String connector)
    {
        Map<String, String> map = defaults.get(connector);
        if (map == null) return null;
        // Callers get a read-only view, so they cannot change the cached defaults.
        return Collections.unmodifiableMap(map);
    }


    /**
     * Returns active connector instance
     */
    public Connector getConnector(String name)
    {
        Connector connector = null;

        Server server = this.getEnabled(name);

        // Returns null when the server is unknown or not currently running.
        if (server != null) connector = server.getConnector();

        return connector;
    }

    /**
     * Returns an enabled server
     */
    public Server getEnabled(String name)
    {
        if (name == null) return null;
        // For example, "plant1" and "Plant1" both look up the key "PLANT1".
        return enabledServers.get(name.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Returns an array of the enabled servers
     */
    public synchronized Server[] getEnabled()
    {
        return enabledServers.values().toArray(new Server[0]);
    }
    
    /**
     * Load/Reload currently configured servers
     */
    public synchronized void load(boolean async) throws SQLException
    {
    	// Running servers are stopped and the map cleared before the list is read again, so
    	// calling load again does not start servers twice.
    	if (enabledServers.size() > 0) shutdown();
        List<Server> servers = ServerDAO.select();
        for (Server server : servers)
        {
            // Disabled servers are read but not started.
            if (server.isEnabled()) startServer(server, async);
        }
        // Set once every start has been requested; with async=true some servers may still be
        // starting on their own threads.
        areServersStarted = true;
    }

    /**
     * Reload a particular server
     */
    public synchronized void reload(String name)
    {
        if (LOG.isDebugEnabled()) LOG.debug("Reload request for server " + name);
        try
        {
            Server current = getEnabled(name);
            if (current != null)
            {
                // The running instance is stopped and removed before the new configuration is
                // read.
                stopServer(current);
            }

            Server server = ServerDAO.select(name);
            // If the server was deleted or disabled, it stays stopped after the reload.
            if (server != null && server.isEnabled())
            {
                startServer(server, false);
            }

        }
        catch (Throwable e)
        {
            LOG.error("Unable to reload server " + name, e);
            // The error is logged, then thrown again wrapped in an LHException.
            throw new LHException(e);
        }
    }
    
    /**
     * Shutdown
     */
    public synchronized void shutdown()
    {
        LOG.system("Shutting down all servers and their connections...");
    	// Each running server is stopped before the map is cleared.
    	for (Server server : enabledServers.values())
            server.stop();
        
        enabledServers.clear();
        // Resets the flag so hasFinishedStartup returns false until the next load.
        areServersStarted = false;
    }
    
    private void startServer(Server server, boolean async)
    {
        if (LOG.isInfoEnabled()) LOG.info("Starting Server " + server);

        ServerInitializer initializer = new ServerInitializer(server);
        if (async)
        {
            LOG.debug("Spawning thread to start server " + server.getName());
            // Each thread is named "XMIIDS_" plus the server name; as a daemon it does not keep
            // the JVM alive.
            Thread t = new Thread(initializer, "XMIIDS_" + server.getName());
            // The new thread takes the caller's priority.
            t.setPriority(Thread.currentThread().getPriority());
            t.setDaemon(true);
            t.start();
        } else initializer.run();
    }

    private void stopServer(Server server)
    {
        if (LOG.isInfoEnabled()) LOG.info("Stopping " + server);
        server.stop();
        // Removes by the same upper-cased key that ServerInitializer uses when it puts the server
        // in the map.
        enabledServers.remove(server.getName().toUpperCase(Locale.ENGLISH));
    }

    /**
     * Runnable for server initialization
     */
    private class ServerInitializer implements Runnable
    {
        private Server server = null;

        public ServerInitializer(Server server)
        {
            this.server = server;
        }

        public void run()
        {
            // The put is synchronized on the manager because async initializers run outside load's
            // lock. start() is called after the lock is released, so a slow start does not block
            // other manager calls, and the server is already in the map while it is starting.
            synchronized (ServerManager.this)
            {
                enabledServers.put(server.getName().toUpperCase(Locale.ENGLISH), server);
            }
            server.start();
        }
    }


    private void sendNotificationMessage(String name) throws Exception
    {
        // A "reload" message names the single server that changed.
        ServiceUpdateMessageSender.getInstance().sendMessage("SERVER", "reload", name);
        DataSourceCache.INSTANCE.clearInstanceCaches();
    }

    public static void sendNotificationMessage() throws Exception
    {
        // A "load" message with a null name covers all servers rather than one.
        ServiceUpdateMessageSender.getInstance().sendMessage("SERVER", "load", null);
        DataSourceCache.INSTANCE.clearInstanceCaches();
    }
    
    //this function will tell whether we have 
	//done with the initialization of all servers
    public static boolean hasFinishedStartup(){
    	// False until the singleton exists and a load has run, and false again after a shutdown.
    	return (instance != null && areServersStarted);	
    }
}
