package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the mail server settings that are stored as a flat map of strings; toMap and the map
 * constructor must use the same keys. The timeouts are in seconds.
 */
public class MailConnProperties implements ConnProperties {

	private static final long serialVersionUID = 1L;

	public static final String SERVER_PROPERTY = "SERVER";
	public static final String PORT_PROPERTY = "PORT";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String CONNECTION_TIMEOUT_PROPERTY = "CONNECTION_TIMEOUT";
	public static final String READ_TIMEOUT_PROPERTY = "READ_TIMEOUT";
	public static final String PROTOCOL_PROPERTY = "PROTOCOL";

	/**
	 * The defaults of the mail actions: SMTP port 25, 60 seconds to connect, 300 to read or send,
	 * and POP3 for reading.
	 */
	private static final int DEFAULT_PORT = 25;
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60;
	private static final int DEFAULT_READ_TIMEOUT = 300;
	private static final String DEFAULT_PROTOCOL = "pop3";

	private String server;
	private String description;
	private int port = DEFAULT_PORT;
	private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	private int readTimeout = DEFAULT_READ_TIMEOUT;
	private String protocol = DEFAULT_PROTOCOL;

	public MailConnProperties() {
	}

	/**
	 * Create Mail Connection Properties from map of string values
	 * @param map
	 */
	public MailConnProperties(Map<String, String> map) {
		server = map.get(SERVER_PROPERTY);
		description = map.get(DESCRIPTION);
		port = ConnPropUtils.parseInt(map.get(PORT_PROPERTY), DEFAULT_PORT);
		connectionTimeout = ConnPropUtils.parseInt(map.get(CONNECTION_TIMEOUT_PROPERTY), DEFAULT_CONNECTION_TIMEOUT);
		readTimeout = ConnPropUtils.parseInt(map.get(READ_TIMEOUT_PROPERTY), DEFAULT_READ_TIMEOUT);
		protocol = map.get(PROTOCOL_PROPERTY) != null ? map.get(PROTOCOL_PROPERTY) : DEFAULT_PROTOCOL;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int timeout) {
		connectionTimeout = timeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	/**
	 * The protocol used to read mail, pop3 or imap; mail is always sent with smtp.
	 */
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SERVER_PROPERTY, server);
		map.put(DESCRIPTION, description);
		map.put(PORT_PROPERTY, String.valueOf(port));
		map.put(CONNECTION_TIMEOUT_PROPERTY, String.valueOf(connectionTimeout));
		map.put(READ_TIMEOUT_PROPERTY, String.valueOf(readTimeout));
		map.put(PROTOCOL_PROPERTY, protocol);
		return map;
	}
}
