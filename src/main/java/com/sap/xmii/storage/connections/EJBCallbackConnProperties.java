package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the host and port of the server whose EJB a callback action calls; stored as a flat map
 * of strings, with the same keys in toMap and the map constructor.
 */
public class EJBCallbackConnProperties implements ConnProperties {

	private static final long serialVersionUID = 1L;

	public static final String SERVER_PROPERTY = "SERVER";
	public static final String PORT_PROPERTY = "PORT";
	public static final String DESCRIPTION = "DESCRIPTION";

	private String server;
	private String description;
	private int port;

	/**
	 * Create EJB Callback Connection Properties from map of string values; a missing or
	 * unreadable port is 0.
	 * @param map
	 */
	public EJBCallbackConnProperties(Map<String, String> map) {
		server = map.get(SERVER_PROPERTY);
		description = map.get(DESCRIPTION);
		port = ConnPropUtils.parseInt(map.get(PORT_PROPERTY), 0);
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SERVER_PROPERTY, server);
		map.put(DESCRIPTION, description);
		map.put(PORT_PROPERTY, String.valueOf(port));
		return map;
	}
}
