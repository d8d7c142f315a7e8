/*
 * Holds the settings for a connection to a SAP Java web application server and converts them to
 * and from a string map keyed by the public constants. The map constructor reads each key and
 * parses the numbers and flags, and toMap writes the same keys back, so a map from toMap can
 * rebuild the same fields. getServerURL builds the base address from the SSL flag, host and port,
 * and toString prints the map form.
 */
package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection properties specific to the SAP Java Web Application Server
 */
public class WASConnProperties implements ConnProperties {
	private static final long serialVersionUID = 1L;
	
	public static final String  SERVER_PROPERTY                  = "SERVER";
	public static final String  CLIENT_PROPERTY                  = "CLIENT";
	public static final String  PORT_PROPERTY                    = "PORT";
	public static final String  SSL_PROPERTY                     = "SSL";
	public static final String  SSO_PROPERTY                     = "SSO";
	public static final String  CONNECTION_TIMEOUT_PROPERTY      = "CONNECTION_TIMEOUT";
	public static final String  READ_TIMEOUT_PROPERTY            = "READ_TIMEOUT";
	public static final String  LANGUAGE_PROPERTY                = "LANGUAGE";
	public static final String  DESCRIPTION                      = "DESCRIPTION";
    
    private String server;    /* Default: null */
    private String description;/* Default: null */
    private String client;    /* Default: null */
    private int port = -1;         /* Default: -1 */
    private boolean SSL = false;            /* Default: false */
    private boolean SSO = false;            /* Default: false */
    private int connectionTimeout = 60;    /* Default: 60 */
    private int readTimeout = 60;          /* Default: 60 */
    private String        language = "EN"; /* Default: EN */
    
    public WASConnProperties() {
    	
    }
    
    /**
     * Absent keys leave fields null, except port and the two timeouts, which take the fallbacks -1
     * and 60 passed to ConnPropUtils.parseInt, and SSL and SSO, which become false because
     * Boolean.parseBoolean returns false for null or any text other than "true".
     */
    public WASConnProperties(Map<String, String> map) {
    	this.server = map.get(SERVER_PROPERTY);
    	this.description = map.get(DESCRIPTION);
    	this.client = map.get(CLIENT_PROPERTY);
    	this.port = ConnPropUtils.parseInt(map.get(PORT_PROPERTY), -1);
    	this.SSL = Boolean.parseBoolean(map.get(SSL_PROPERTY));
    	this.SSO = Boolean.parseBoolean(map.get(SSO_PROPERTY));
    	this.connectionTimeout = ConnPropUtils.parseInt(map.get(CONNECTION_TIMEOUT_PROPERTY), 60);
    	this.readTimeout = ConnPropUtils.parseInt(map.get(READ_TIMEOUT_PROPERTY), 60);
    	// Unlike the no-argument constructor, a map without LANGUAGE leaves language null instead
    	// of "EN".
    	this.language = map.get(LANGUAGE_PROPERTY);
    }
    
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isSSL() {
		return SSL;
	}

	public void setSSL(boolean ssl) {
		SSL = ssl;
	}
	public boolean isSSO() {
		return SSO;
	}

	public void setSSO(boolean sso) {
		SSO = sso;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public StringBuffer getServerURL() {
		StringBuffer url = new StringBuffer();
		url.append((SSL ? "https://" : "http://"));
		url.append(server).append(":").append(port);
		return url;
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SERVER_PROPERTY, this.server);
		map.put(DESCRIPTION, this.description);
		map.put(CLIENT_PROPERTY, this.client);
		// Numbers and flags are stored as text, so port -1 becomes "-1" and SSL false becomes
		// "false", which the map constructor parses back; null string fields are put as null
		// values.
		map.put(PORT_PROPERTY, String.valueOf(this.port));
		map.put(SSL_PROPERTY, String.valueOf(this.SSL));
		map.put(SSO_PROPERTY, String.valueOf(this.SSO));
		map.put(CONNECTION_TIMEOUT_PROPERTY, String.valueOf(this.connectionTimeout));
		map.put(READ_TIMEOUT_PROPERTY, String.valueOf(this.readTimeout));
		map.put(LANGUAGE_PROPERTY, this.language);
		
		return map;
	}
	
	@Override
	public String toString() {
		return toMap().toString();
	}
}
