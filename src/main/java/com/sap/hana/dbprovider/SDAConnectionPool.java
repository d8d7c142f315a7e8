/*
 * Keeps one static map from connection name to ServerAdaptor; setServerMap replaces the whole map
 * rather than merging into it.
 */
package com.sap.hana.dbprovider;

import java.util.HashMap;
import java.util.Map;

/**
 *         The SDAConnectionPool class for storing the ServerAdaptor instances
 */
public class SDAConnectionPool {
	
	private static Map<String, ServerAdaptor> serverMap = new HashMap<String, ServerAdaptor>();

	public static Map<String, ServerAdaptor> getServerMap() {
		return serverMap;
	}

	public static void setServerMap(Map<String, ServerAdaptor> serverMap) {
		SDAConnectionPool.serverMap = serverMap;
	}
	
	public static ServerAdaptor getServerInstance(String connectionName)
	{
		ServerAdaptor sdaServerThread = null;
		// An unknown or removed connection name yields null.
		if (serverMap.get(connectionName) != null) {
			sdaServerThread = serverMap.get(connectionName);
		}
		return sdaServerThread;
	}

	public static void removeInstance(String connectionName)
	{
		serverMap.remove(connectionName);
	}
}
