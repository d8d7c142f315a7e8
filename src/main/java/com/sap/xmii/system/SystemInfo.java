package com.sap.xmii.system;

import java.net.InetAddress;

/**
 * XMII server info
 */
public class SystemInfo  {
	private static final Logger LOG = new Logger(SystemInfo.class);
	/**
	 * The server instance
	 */
	public static final String SERVER_INFO = System.getProperty("SAPINFO");
	
	/**
	 * The system name
	 */
	public static final String SYSTEM_NAME = System.getProperty("SAPSYSTEMNAME");
	
	/**
	 * The system unique identifier
	 */
	public static final String SYSTEM = System.getProperty("SAPSYSTEM");
	
	/**
	 * The local node unique identifier
	 */
	public static final String MYNAME = System.getProperty("SAPMYNAME");
	
	/**
	 * The host name
	 */
	public static final String HOST = getHostName();

	private static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			LOG.error("Unable to determine host name", e);
			return "Server";
		}
	}
}
