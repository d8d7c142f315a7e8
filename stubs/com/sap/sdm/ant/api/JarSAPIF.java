// Stand-in for the SAP Software Deployment Manager archiver, JarSAP (com.sap.sdm.ant.api.JarSAPIF).
package com.sap.sdm.ant.api;

/**
 * Builds a deployment archive.
 */
public interface JarSAPIF {

    void setJarfile(String path);

    void setDeployfile(String path);

    ComponentIF createComponent();

    void addFileToArchive(String directory, String name) throws JarSAPException;

    void execute() throws JarSAPException;
}
