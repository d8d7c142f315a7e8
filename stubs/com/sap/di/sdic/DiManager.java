// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiManager).
package com.sap.di.sdic;

import com.sap.di.sdic.configuration.DiDevConfig;
import com.sap.di.sdic.exception.DiException;
import java.util.Hashtable;

/**
 * A signed-in session with one development configuration.
 */
public interface DiManager {

    DiLocation location() throws DiException;

    DiDevConfig getDevConfig() throws DiException;

    String getUserName();

    Hashtable getEnvironment();
}
