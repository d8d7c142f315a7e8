package com.sap.xmii.common;

import com.sap.lhcommon.network.http.HTTPDestinationConnection;

/**
 * A RemoteServiceConnection that goes through an HTTPDestinationConnection and the "XMIIVirtual"
 * path.
 */
public class VirtualServiceConnection extends RemoteServiceConnection {

    public VirtualServiceConnection(String server) {
        super(new HTTPDestinationConnection(), server, false);
    }

    @Override
    public String getServletURL(String servletName) {
        return webServer + "/" + "XMIIVirtual" + "/" + servletName;
    }

    /**
     * The cast holds because every constructor here passes an HTTPDestinationConnection.
     */
    public void setCertificateAuthentication(String keyStoreName, String certName) {
        ((HTTPDestinationConnection) conn).setCertificateAuthentication(keyStoreName, certName);
    }

    public void setBasicAuthCredentials(String username, String password) {
        ((HTTPDestinationConnection) conn).setBasicAuthCredentials(username, password);
    }
}
