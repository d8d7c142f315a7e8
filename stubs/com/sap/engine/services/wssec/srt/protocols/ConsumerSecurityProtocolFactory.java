// Stand-in for the SAP NetWeaver web service security API (com.sap.engine.services.wssec.srt.protocols.ConsumerSecurityProtocolFactory).
package com.sap.engine.services.wssec.srt.protocols;

import java.util.Map;

import javax.xml.ws.BindingProvider;

/**
 * Gives the security settings of a JAX-WS client port. User name and password go into the
 * port's request context as HTTP basic authentication.
 */
public class ConsumerSecurityProtocolFactory {

    private ConsumerSecurityProtocolFactory() {
    }

    /** Returns the settings of the port; a port that is not a JAX-WS BindingProvider is not supported. */
    public static ConsumerSecurityProtocolInterface getSecurityProtocol(Object port) throws OperationNotSupportedException {
        if (!(port instanceof BindingProvider)) {
            throw new OperationNotSupportedException("Not a JAX-WS client port: " + port);
        }
        return new PortSecurity(((BindingProvider) port).getRequestContext());
    }

    /**
     * The security settings of one port, written to its request context.
     */
    private static class PortSecurity implements ConsumerSecurityProtocolInterface, AuthenticationContextInterface {

        private final Map<String, Object> requestContext;

        PortSecurity(Map<String, Object> requestContext) {
            this.requestContext = requestContext;
        }

        public AuthenticationContextInterface getClientAuthenticationContext() {
            return this;
        }

        public void setUsername(String username) {
            requestContext.put(BindingProvider.USERNAME_PROPERTY, username);
        }

        public void setPassword(String password) {
            requestContext.put(BindingProvider.PASSWORD_PROPERTY, password);
        }

        public void setIgnoreSSLServerCertificate(boolean ignore) throws OperationNotSupportedException {
            if (ignore) {
                throw new OperationNotSupportedException("Server certificates are always checked");
            }
        }
    }
}
