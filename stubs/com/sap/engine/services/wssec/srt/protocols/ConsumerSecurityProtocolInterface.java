// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.wssec.srt.protocols.ConsumerSecurityProtocolInterface).
package com.sap.engine.services.wssec.srt.protocols;

/**
 * The security settings of a web service client port.
 */
public interface ConsumerSecurityProtocolInterface {

    AuthenticationContextInterface getClientAuthenticationContext();
}
