package com.sap.hana.dbprovider;

import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.handler.ProtocolHandler;
import com.sap.hana.dbprovider.util.AdminCMDParser;
import com.sap.hana.dbprovider.util.HexDump;
import com.sap.hana.dbprovider.util.SDAUserstore;
import com.sap.hana.dbprovider.util.Userstore;
import com.sap.hana.dbprovider.util.VersionInfo;
import com.sap.hana.mii.client.MIICatalog;
import com.sap.hana.mii.protocol.handler.MIIProtocolHandler;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.storage.connections.ConnProperties;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * Listens on a port and hands each connection to a protocol handler.
 */
public class NetworkProtocolServer {



	private static final Logger LOG = new CategoryLogger(NetworkProtocolServer.class,
			LogCategory.HANA_SDA);

	private static final Logger LOG_LOC = new Logger(
			NetworkProtocolServer.class);
	// valid command line args.
	public static final String PORTNUMBER = "port";
	public static final String CONFIGFILE = "configfile";
	public static final String PROTOCOLHANDLER = "protocolhandler";
	public static final String RUNDIRECTORY_PROPERTY = "hana.dbprovider.rundirectory";
	public static final String USER_STORE = "userstore";

	public static final String SYSTEMID_PROPERTY = "sid";

	// Possible keys for communication tracing.
	public static final String TRACE_DEFAULT = "trace.default";
	public static final String TRACE_PROTOCOL = "trace.protocol";
	public static final String TRACE_COMMUNICATION = "trace.communication";
	public static final String TRACE_PROTOCOLHANDLER = "trace.protocolhandler";

	// administration commands
	public static final String ADMIN = "admin";

	/**
	 * Kept when the "sid" property is absent from the arguments.
	 */
	private String m_SID = "XXX";
	/**
	 * Stays -1 until a "port" property parses; run() overwrites it with its own argument anyway.
	 */
	private int m_portNumber = -1;
	private Class m_protocolHandlerClazz;
	private Properties arguments;

	/**
	 * Polled by the accept loop in run(); set from another thread by stopServer().
	 */
	private boolean m_stopServer = false;
	private boolean m_isServerRunning = false;
	private Userstore m_userstore;
	private String connName;

	private ServerAdaptor callback = null;

	private SDAUserstore m_sdauserstore;

	

	/**
	 * Constructor NetworkProtocolServer.
	 */
	public NetworkProtocolServer(ServerAdaptor callback) {
		// Must not be null: stopServer() and run() call notify on it.
		this.callback = callback;
	}

	/**
	 * The boolean attribute isServerRunning determines if the server
	 * is running or not.
	 * 
	 * @return boolean - returns true if server is running.
	 */
	public boolean isServerRunning() {
		return m_isServerRunning;
	}

	/**
	 * Method stopServer. triggers thread to stop.
	 */
	public void stopServer() {
		// The accept loop sees this within about one accept timeout (1000 ms) and exits.
		m_stopServer = true;
		callback.notify(0); // 0 indicates stop/error
	}

	/**
	 * Method getSID.
	 * 
	 * @return String Returns m_SID.
	 */
	public String getSID() {
		return m_SID;
	}

	/**
	 * The method getSysID determines the system id of the calling process.
	 * 
	 * @return String A SAP system id is always three characters long all upper
	 *         case.
	 */
	public static String getSysID() {
		// Fixed value; it does not read the process or the configured "sid", which getSID()
		// returns instead.
		return "MII";
	}

	/**
	 * Method getProperty.
	 * 
	 * @param key
	 *            name of the property
	 * @return String the value of a property.
	 */
	public String getProperty(String key) {
		// Throws NullPointerException if called before setProperties has stored the arguments.
		return arguments.getProperty(key);
	}

	/**
	 * Method setProperties.
	 * 
	 * @param props
	 *            properties
	 * @param connName
	 *            name of the connection
	 * @return boolean true if the server should be started, false if an
	 *         administration command was handled instead
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws DBProviderException
	 */
	public boolean setProperties(Properties props, String connName)
			throws FileNotFoundException, IOException, DBProviderException {
		// Stored first so dumpSpecs and the later lookups read these properties.
		arguments = props;
		String conn_UserName = null;
		String conn_Password = null;
		ConnProperties properties;
		try {
			properties = ConnectionStoreManager.getConnProperties(connName,
					RemoteConnectionType.HANA_SDA);
			Map<String, String> propertiesMap = properties.toMap();
			// Keys match case-insensitively; if two keys differ only in case, the last one
			// iterated wins.
			for (String propName : propertiesMap.keySet()) {
				if (propName.equalsIgnoreCase("user")) {
					conn_UserName = propertiesMap.get(propName);
				}
				if (propName.equalsIgnoreCase("password")) {
					// A decrypt failure is only logged, leaving the password null so
					// authentication below fails.
					try {
						conn_Password = EncryptManager.getInstance()
								.decryptString(propertiesMap.get(propName));
					} catch (Exception e) {
						LOG.error("unable to decrypt property" + propName);
					}

				}
			}
		} catch (DAOException e1) {
			LOG.error("DAO Exception while getting connection properties");
			// The second constructor argument false is passed through as given.
			throw new ProtocolHandlerException("Exception while getting connection properties",false);
		} 
		
		UMEManager userMgr = UMEManager.getInstance();
		// Authentication must pass before the SDA user store is filled and the server may start.
		if (!userMgr.authenticate(conn_UserName, conn_Password)) {
			LOG.error("Not a valid MII user:" + conn_UserName
					+ ". Check username and password.");
			throw new ProtocolHandlerException("User validation error",false);
		}
		// * * * * * * * * * * * * * * * * * * * * * *
		// SDA user store

		m_sdauserstore = SDAUserstore.getInstance();
		// The user is registered in the SDA store under this connection name before any admin
		// command or start.
		m_sdauserstore.createUser(conn_UserName, conn_Password, connName, true);
		
		dumpSpecs();

		// read SystemID
		String sid = arguments.getProperty(SYSTEMID_PROPERTY);
		if (sid != null) {
			m_SID = sid;
		}

		String port = arguments.getProperty(PORTNUMBER);
		if (port != null) {
			try {
				// An unparsable port is logged and the previous value is kept.
				m_portNumber = Integer.parseInt(port);
			} catch (Exception e) {
				LOG.error("Exception getting port number");
			}

		}

		String adminCmd = arguments.getProperty(ADMIN);
		// An admin command replaces starting the server; the caller gets false and does not run
		// it.
		if (adminCmd != null) {
			// The command works on the user store file that the "userstore" property names.
			m_userstore = new Userstore(arguments.getProperty(USER_STORE));
			handleAdminCMD(adminCmd);
			return false;
		}
		// Set only on the start path; loadProtocolHandler and the bind-failure status check read
		// it.
		this.connName = connName;
		// Clears the shared catalog so the new server session loads it fresh.
		MIICatalog.resetInstance();
		return true;
	}

	public void handleAdminCMD(String adminCmd)
			throws ProtocolHandlerException {
		AdminCMDParser ap = new AdminCMDParser();

		AdminCMDParser.CommandTypeEnum cmd = ap.parseAdminCMD(adminCmd);

		switch (cmd) {
		case CREATE_USER:
			m_userstore.createUser(ap.getUserName(), ap.getPassword(),
					ap.isAdminUser());
			break;
		case DROP_USER:
			m_userstore.dropUser(ap.getUserName());
			break;
		case ALTER_USER:
			m_userstore.alterUser(ap.getUserName(), ap.getPassword());
			break;
		case CREATE_USER_KEY:
			m_userstore.createUserKey(ap.getUserName(), ap.getPassword(),
					ap.getUserkey());
			break;
		case DROP_USER_KEY:
			m_userstore.dropUserKey(ap.getUserkey());
			break;
		default:
			// Reached for any command the parser maps to no handled type.
			throw new ProtocolHandlerException(
					"Unknown administration command. " + adminCmd, false);
		}
	}

	/**
	 * Method getUserStore.
	 * 
	 * @return Userstore Returns the user store.
	 */
	public Userstore getUserStore() {
		return m_userstore;
	}
	
	/**
	 * Method getSDAUserStore.
	 * 
	 * @return SDAUserstore Returns the SDA user store.
	 */

	public SDAUserstore getSDAUserStore()
	{
		return m_sdauserstore;
	}

	/**
	 * Method run. Starts listing for connections. Each connection is handled by
	 * a protocol handler.
	 */
	public void run(int port) {

		LOG.info("Command to start system.");
		// The given port wins over any "port" read in setProperties.
		m_portNumber = port;
		m_stopServer = false;
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(m_portNumber);
			// Timeout to check if we want to stop the server
			serverSocket.setSoTimeout(1000);

		} catch (IOException e) {
			LOG.error("Error binding port: " + e.getMessage());
			LOG.error("Could not start system.", e);
			// On a port conflict, the stored adapter status decides whether this connection counts
			// as already running.
			if (e instanceof BindException) {
				try {
					if (ConnectionStoreManager.getAdapterStatus(this.connName)) {
						m_isServerRunning = true;
						LOG.error("Connection is already started: "
								+ this.connName);
					}
				} catch (DAOException e1) {
					LOG.error("Could not start system.", e);
				}
			}
			return;
		}

		// Reached only after a successful bind; the finally block always closes the socket and
		// clears the running flag.
		try {
			LOG.info("Start system done.");
			m_isServerRunning = true;
			// 1 indicates server is started.
			callback.notify(1);
			Socket clientSocket;

			while (!m_stopServer) {
				clientSocket = null;
				try {
					clientSocket = serverSocket.accept();
				} catch (SocketTimeoutException e) {
					// That's ok, we're only checking for a timeout to stop the
					// server when needed!
					continue;
				}

				// Every accepted client gets its own new protocol handler and thread.
				ProtocolHandler handler;
				try {
					handler = loadProtocolHandler();
				} catch (Exception e) {
					LOG.error("Error.", e);
					try {
						clientSocket.close();
					} catch (IOException e1) {
						LOG.error("Exception: " + e1.getMessage());
					}
					continue;
				}
				SessionThread th = new SessionThread(clientSocket, handler);
				// The session thread runs with no context class loader.
				th.setContextClassLoader(null);
				th.start();

			}

		} catch (IOException e) {
			LOG.error("Communication error.", e);
		} catch (Exception e) {
			LOG.error("Error.", e);
		} finally {
			try {
				serverSocket.close();
			} catch (IOException e) {
				LOG.error("Exception: " + e.getMessage());
			}

			m_isServerRunning = false;
		}

	}

	

	/**
	 * Method dumpSpecs.
	 */
	private void dumpSpecs() {

		// Everything below runs only at debug level; system properties and environment values pass
		// through filterPassword, argument values do not.
		if (LOG_LOC.isDebugEnabled()) {

			LOG_LOC.debug(
					"HANA Network Protocol Adapter {0} {1}", new String[] {VersionInfo.getBuild(), VersionInfo.getCommitHash()});
			LOG_LOC.debug("Dump of all arguments:");
			String key;
		
			Enumeration<Object> args = arguments.keys();
			while (args.hasMoreElements()) {
				// The cast assumes every argument key is a String; another key type throws
				// ClassCastException.
				key = (String) args.nextElement();
				LOG_LOC.debug("{0} = {1}", new String[] {key, arguments.getProperty(key)});

			}

			LOG_LOC.debug("Argument property dump completed.");

			LOG_LOC.debug("Dump of all system properties:");
			Properties systemProperties = System.getProperties();
			Enumeration<Object> sysPropertyKeys = systemProperties.keys();
			while (sysPropertyKeys.hasMoreElements()) {
				key = (String) sysPropertyKeys.nextElement();
				LOG_LOC.debug("{0} = {1}", new String[] {key,
						HexDump.filterPassword(systemProperties.getProperty(key))});

			}
			LOG_LOC.debug("System property dump completed.");

			LOG_LOC.debug("Dump of all environment variables:");
			Map<String, String> environment = System.getenv();
			for (String envName : environment.keySet()) {
				LOG_LOC.debug("{0} = {1}", new String[] {envName,
						HexDump.filterPassword(environment.get(envName))});
			}
			LOG_LOC.debug("Environment dump completed.");
		}
	}

	/**
	 * Method loadProtocolHandler.
	 * 
	 * @return ProtocolHandler
	 * @throws DBProviderException
	 */
	private synchronized ProtocolHandler loadProtocolHandler() throws DBProviderException {
		
		MIIProtocolHandler erg = new MIIProtocolHandler();
		erg.miiInitialize(connName,this);
		return erg;
	}

	
}
