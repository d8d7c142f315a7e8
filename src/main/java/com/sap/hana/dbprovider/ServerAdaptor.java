package com.sap.hana.dbprovider;

import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.util.VersionInfo;
import com.sap.lhcommon.properties.Property;
import com.sap.lhcommon.properties.PropertyType;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnProperties;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Map;
import java.util.Properties;

/**
 * Runs one NetworkProtocolServer on its own thread for a single stored connection.
 */
public class ServerAdaptor implements Runnable {

	private static Logger LOG = new CategoryLogger(ServerAdaptor.class,
			LogCategory.HANA_SDA);
	
	private String MIIPROTOCOLHANDLER = "com.sap.hana.mii.protocol.handler.MIIProtocolHandler";
	private Thread thread;
	private int inputPort;
	private String connectionName = "";
	/**
	 * When true, notify() writes each status change to the connection store.
	 */
	private boolean update = false;
	private volatile NetworkProtocolServer instance;

	public ServerAdaptor(String name, boolean dbUpdate) {
		connectionName = name;
		update = dbUpdate;
	}

	

	public void setUpdate(boolean dbUpdate) {
		update = dbUpdate;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	@Override
	public void run() {
		ConnProperties props;
		try {
			props = ConnectionStoreManager.getConnProperties(connectionName,
					RemoteConnectionType.HANA_SDA);
			Map<String, String> propertiesMap = props.toMap();
			Property prop;
			for (String propName : propertiesMap.keySet()) {
				// Every property is wrapped as an integer-typed Property, but only "port" is used.
				prop = new Property(new PropertyType("integer",
						Double.MAX_VALUE, true), propName);
				prop = prop.setValue(propertiesMap.get(propName));
				// only the port is read here
				if (propName.equalsIgnoreCase("port")) {
					// Throws NumberFormatException, ending this thread, if the port value is not
					// an integer.
					inputPort = Integer.parseInt(prop.getValue());
					break;
				}
			}
		} catch (DAOException e1) {
			LOG.error("Couldn't get the configured port (Error: " + e1 + ")");
			LOG.error("Couldn't get the configured port (Error: " + e1.getMessage() + ")");
		}
		// Yields {protocolhandler=MIIProtocolHandler class name}; no port option is passed, so the
		// server listens on inputPort.
		String[] args = new String[] {"-p", MIIPROTOCOLHANDLER };
		Properties props2 = parseOptions(args);
		instance = new NetworkProtocolServer(this);
		boolean run = false;
		try {
			// Any failure, including failed authentication, leaves run false and the server is not
			// started.
			run = instance.setProperties(props2, connectionName);
		} catch (Exception e) {
			LOG.error("Couldn't set properties (Error: "
					+ e + ")");
			LOG.error("Couldn't set properties (Error: "
					+ e.getMessage() + ")");
		}
		if (run) {
			// If the port was never found, inputPort is 0 and ServerSocket binds to any free port.
			instance.run(inputPort);
		}
	}

	public void startServer() {
		thread = new Thread(this, connectionName);
		thread.start();
	}

	public boolean isServerRunning() {
		// Reports false before run() has created the instance.
		NetworkProtocolServer current = instance;
		return current != null && current.isServerRunning();
	}

	public void stopServer() {
		NetworkProtocolServer current = instance;
		if (current != null) {
			current.stopServer();
		}
	}

	private static Properties parseOptions(String[] args) {
		Properties result = new Properties();

		for (int i = 0; i < args.length; i++) {
			String currentArg = args[i];
			// Parsing stops at the first argument not starting with '-'; an empty argument would
			// throw.
			if (currentArg.charAt(0) != '-')
				break;
			char currentOpt = currentArg.charAt(1);
			// "-name value" stores key "name"; it is dropped when no value follows.
			if (currentArg.length() > 2) {
				// long option names take the following argument as value
				if (args.length > i + 1) {
					String s = currentArg.substring(1);
					result.put(s, args[++i]);
				}
			} else
				switch (currentOpt) {
				
				// These options read the next argument with no bounds check, so a trailing flag
				// throws ArrayIndexOutOfBoundsException.
				case 's':
					result.put(
							NetworkProtocolServer.PORTNUMBER,
							args[++i]);
					break;
				case 'p':
					result.put(
							NetworkProtocolServer.PROTOCOLHANDLER,
							args[++i]);
					break;
				case 'c':
					result.put(
							NetworkProtocolServer.CONFIGFILE,
							args[++i]);
					break;
				case 'h':
					usage(false);
					break;
				case 'V':
					// Skips the argument that follows -V.
					i++;
					printVersion();
					break;
				default:
					usage(true);
					break;
				}
		}
		return result;
	}

	private static void usage(boolean error) {
		LOG.info("Usage: java -jar netprotadapter.jar [<options>]");
		LOG.info("\nOptions:");
		LOG.info("  -h                      show help, then exit");
		LOG.info("  -p <class name>         class name of the protocol handler");
		LOG.info("  -c <config file name>   file name of a configuration file");
		LOG.info("  -s <port number>        port number to listen for requests");
		LOG.info("  -V                      printout version information");
		LOG.info("Error: " + error);
	}

	private static void printVersion() {
		LOG.info("HANA Network Protocol Adapter.");
		LOG.info(
				"Version: " + VersionInfo.getBuild());
		LOG.info(
				"CommitHash: " + VersionInfo.getCommitHash());
	}

	public void notify(int status) {
		if (update) {
			try {
				ConnectionStoreManager.updateAdapterStatus(status,
						connectionName, RemoteConnectionType.HANA_SDA.value());
			} catch (DAOException e) {
				LOG.error("Exception on adapter status update");
			}
		}
		String adapterStatus;
		// Status 1 is logged as started; any other value, including 0, as stopped.
		adapterStatus = (status == 1) ? "started" : "stopped";
		LOG.info("The server adapter is " + adapterStatus);
	}
}
