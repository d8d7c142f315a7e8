// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.landscape.DiDevConfigHeader).
package com.sap.di.sdic.landscape;

/**
 * The name of a development configuration.
 */
public interface DiDevConfigHeader {

    String getName();
}
