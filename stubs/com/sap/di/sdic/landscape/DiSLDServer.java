// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.landscape.DiSLDServer).
package com.sap.di.sdic.landscape;

import com.sap.di.sdic.exception.DiException;

/**
 * The landscape directory that lists the development configurations.
 */
public interface DiSLDServer {

    DiDevConfigHeader[] getDevConfigHeaders() throws DiException;
}
