// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiManagerFactory).
package com.sap.di.sdic;

import com.sap.di.sdic.callback.DiActivityElementFactory;
import com.sap.di.sdic.callback.DiCallbackManager;
import com.sap.di.sdic.exception.DiException;
import java.util.Hashtable;

/**
 * The entry to NWDI, looked up in JNDI. This machine has no NWDI: UnavailableDiManagerFactory
 * is bound there and answers so.
 */
public interface DiManagerFactory {

    DiManager getDiManager(Hashtable<String, Object> environment) throws DiException;

    DiLandscapeManager getDiLandscapeManager(Hashtable<String, Object> environment) throws DiException;

    DiCallbackManager getDiCallbackManager() throws DiException;

    void enlistDiActivityElementFactory(DiActivityElementFactory factory) throws DiException;
}
