// Stand-in for the SAP Software Deployment Manager archiver, JarSAP (com.sap.sdm.ant.api.ComponentIF).
package com.sap.sdm.ant.api;

/**
 * The component that a deployment archive describes.
 */
public interface ComponentIF {

    void setName(String name);

    void setVendor(String vendor);

    void setLocation(String location);

    void setCounter(String counter);
}
