// Stand-in for the SAP Adobe Document Services client API (com.sap.sdm.ant.api.JarSAPFactory).
package com.sap.sdm.ant.api;

/**
 * Hands out archivers. This server has no deployment manager tools, so none can be made.
 */
public class JarSAPFactory {

    private static final JarSAPFactory INSTANCE = new JarSAPFactory();

    private JarSAPFactory() {
    }

    public static JarSAPFactory getInstance() {
        return INSTANCE;
    }

    /** Always throws JarSAPException: the deployment manager's archiver is not available. */
    public JarSAPIF createJarSAP(String logFile) throws JarSAPException {
        throw new JarSAPException("The SDM archiver (JarSAP) is not available on this server");
    }
}
