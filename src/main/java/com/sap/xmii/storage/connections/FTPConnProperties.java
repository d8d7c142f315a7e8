package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the FTP settings that are stored as a flat map of strings; toMap and the map constructor
 * must use the same keys.
 */
public class FTPConnProperties implements ConnProperties{

  private static final long serialVersionUID = 1L;
    
	public static final String SERVER_PROPERTY = "SERVER";
	public static final String PORT_PROPERTY = "PORT";
	public static final String PASSIVE_MODE_PROPERTY = "PASSIVE_MODE";
	public static final String DESCRIPTION = "DESCRIPTION";	
	public static final String CONNECTION_TIMEOUT_PROPERTY = "CONNECTION_TIMEOUT";
    public static final String MODE_PROPERTY = "MODE";
	
	/**
	 * Used when the PORT entry is missing or cannot be parsed by ConnPropUtils.parseInt.
	 */
	private static final int DEFAULT_PORT = 21; // default FTP 21
	/**
	 * The unit is seconds; FTPConnection multiplies it by 1000, so 60 becomes 60000 ms.
	 */
	private static final int DEFAULT_TIMEOUT = 60; // default 60 seconds (from connection)
    private String mode = "Binary"; // default transfer mode
	
	private String server;
	private String description;
	private int port = DEFAULT_PORT; 
	private int connectionTimeout= DEFAULT_TIMEOUT;
  /**
   * Passive mode is on unless it is turned off explicitly.
   */
  private boolean passiveMode = true;

	public FTPConnProperties() {
	}
	
	/**
	 * Create FTP Connection Properties from map of string values
	 * @param map
	 */
	public FTPConnProperties(Map<String, String> map) {

		server = map.get(SERVER_PROPERTY);
		description = map.get(DESCRIPTION);
		connectionTimeout = ConnPropUtils.parseInt( map.get(CONNECTION_TIMEOUT_PROPERTY), DEFAULT_TIMEOUT);
		port = ConnPropUtils.parseInt( map.get(PORT_PROPERTY), DEFAULT_PORT);
    // Any value other than "true", ignoring case, turns passive mode off; only a missing key keeps
    // the default.
    passiveMode = map.get(PASSIVE_MODE_PROPERTY) != null //If parameter does not exist keep default value true
              ? Boolean.parseBoolean(map.get(PASSIVE_MODE_PROPERTY)) : passiveMode;
    // The mode is copied as given and is not checked against the supported transfer types.
    mode = map.get(MODE_PROPERTY) != null ? map.get(MODE_PROPERTY) : mode;
	}

	/**
	 * @return Returns the server.
	 */
	public String getServer() {
		return server;
	}
	/**
	 * @param server The server to set.
	 */
	public void setServer(String server) {
		this.server = server;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return Returns the port.
	 */
	public int getPort() {
		return port;
	}
	/**
	 * @param port The port to set.
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * @return Returns the timeout (in seconds). Default is 60 seconds
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	/**
	 * @param timeout The timeout (in seconds)
	 */
	public void setConnectionTimeout(int timeout) {
		connectionTimeout = timeout;
	}

  public boolean isPassiveMode() {
    return passiveMode;
  }

  public void setPassiveMode(boolean passiveMode) {
    this.passiveMode = passiveMode;
  }

  public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

  /**
	 * 
	 * @see com.sap.xmii.storage.connections.ConnProperties#toMap() 
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<>();
		map.put(SERVER_PROPERTY, server);
		map.put(DESCRIPTION, description);
		map.put(PORT_PROPERTY, String.valueOf(port));
		map.put(CONNECTION_TIMEOUT_PROPERTY, String.valueOf(connectionTimeout));
    // Written as "true" or "false", so a round trip through the map constructor keeps the value.
    map.put(PASSIVE_MODE_PROPERTY, String.valueOf(passiveMode));
    map.put(MODE_PROPERTY, mode);

    return map;
	}

	public String toString(){
		return toMap().toString();
	}
}
