package com.sap.xmii.storage.connections;

import java.io.Serializable;

/**
 * RemoteConnection defines an interface to a connection to any remote system.
 * 
 */
public interface RemoteConnection extends Serializable {
	/**
	 * Tells callers which kind of remote system the connection targets.
	 */
	public RemoteConnectionType getConnectionType();
}
