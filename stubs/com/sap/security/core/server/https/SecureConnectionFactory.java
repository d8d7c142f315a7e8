// Stand-in for the SAP NetWeaver secure connection factory (com.sap.security.core.server.https.SecureConnectionFactory).
package com.sap.security.core.server.https;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens SSL sockets with the client and trust certificates of the engine's keystore views.
 * This machine has no engine keystore, so no socket can be opened.
 */
public class SecureConnectionFactory {

    private final String trustedView;

    public SecureConnectionFactory(String trustedView, String clientView) {
        this.trustedView = trustedView;
    }

    /** Always throws IOException: the keystore views are not available. */
    public Socket createSocket(String host, int port) throws IOException {
        throw new IOException("Keystore view " + trustedView + " is not available: no engine keystore on this server");
    }
}
