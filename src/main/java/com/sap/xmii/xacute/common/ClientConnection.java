/*
 * Holds the ServiceConnection a client works through, which can be passed to the constructor, set
 * later, or built by createServiceConnection as a remote connection from the inherited base URL,
 * cookies and user credentials.
 */
package com.sap.xmii.xacute.common;

import com.sap.lhcommon.gui.AbstractClientConnection;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;

public class ClientConnection extends AbstractClientConnection {
	private ServiceConnection serviceConnection = null;
	
	public ClientConnection() {}
	
	public ClientConnection(ServiceConnection conn) {
		serviceConnection = conn;
	}
	
	/**
	 * True only when the held connection is a LocalServiceConnection; false for null or a remote
	 * connection.
	 */
	public boolean onServer() { 
		return serviceConnection != null && serviceConnection instanceof LocalServiceConnection;
	}
	public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}
	public void setServiceConnection(ServiceConnection conn) {
		this.serviceConnection = conn;
	}
	public void createServiceConnection() {
		serviceConnection = new RemoteServiceConnection(getBaseURL());
		((RemoteServiceConnection)serviceConnection).setCookies(getCookies());
		// Basic credentials are added only when the inherited user name is not the empty string.
		if (!"".equals(getUserName())) 
			((RemoteServiceConnection)serviceConnection).getConnection().setBasicAuthCredentials(getUserName(), getPassword());
	}
}
