// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiLandscapeManager).
package com.sap.di.sdic;

import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.landscape.DiSLDServer;
import java.util.Hashtable;

/**
 * A signed-in session with the landscape, before a development configuration is chosen.
 */
public interface DiLandscapeManager {

    Hashtable<String, Object> getEnvironment();

    DiSLDServer getSLDServer() throws DiException;
}
