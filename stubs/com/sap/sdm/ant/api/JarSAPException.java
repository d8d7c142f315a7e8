// Stand-in for the SAP Software Deployment Manager archiver, JarSAP (com.sap.sdm.ant.api.JarSAPException).
package com.sap.sdm.ant.api;

/**
 * The archiver failed.
 */
public class JarSAPException extends Exception {

    private static final long serialVersionUID = 1L;

    public JarSAPException(String message) {
        super(message);
    }
}
