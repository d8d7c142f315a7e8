// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.wssec.srt.protocols.AuthenticationContextInterface).
package com.sap.engine.services.wssec.srt.protocols;

/**
 * How a web service client port authenticates.
 */
public interface AuthenticationContextInterface {

    void setUsername(String username);

    void setPassword(String password);

    /** Only false is supported: the port always checks the server certificate. */
    void setIgnoreSSLServerCertificate(boolean ignore) throws OperationNotSupportedException;
}
