// Stand-in for the SAP NetWeaver XSRF protection API (com.sap.xsrf.XSRFProtectorFactory).
package com.sap.xsrf;

/**
 * Hands out the one XSRF protector of this server.
 */
public class XSRFProtectorFactory {

    private static final XSRFProtector INSTANCE = new XSRFProtector();

    private XSRFProtectorFactory() {
    }

    public static XSRFProtector getInstance() {
        return INSTANCE;
    }
}
