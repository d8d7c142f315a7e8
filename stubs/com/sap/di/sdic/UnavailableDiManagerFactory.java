// Stand-in for the NWDI client service that the server looks up in JNDI as "tc~di~sdic~srv".
package com.sap.di.sdic;

import com.sap.di.sdic.callback.DiActivityElementFactory;
import com.sap.di.sdic.callback.DiCallbackManager;
import com.sap.di.sdic.exception.DiException;
import java.util.Hashtable;

/**
 * The NWDI service of a server that has no NWDI: each call fails with DiException, which the
 * source control callers catch and report.
 */
public class UnavailableDiManagerFactory implements DiManagerFactory {

    private static final String NOT_AVAILABLE = "The NetWeaver Development Infrastructure is not available on this server";

    public DiManager getDiManager(Hashtable<String, Object> environment) throws DiException {
        throw new DiException(NOT_AVAILABLE);
    }

    public DiLandscapeManager getDiLandscapeManager(Hashtable<String, Object> environment) throws DiException {
        throw new DiException(NOT_AVAILABLE);
    }

    public DiCallbackManager getDiCallbackManager() throws DiException {
        throw new DiException(NOT_AVAILABLE);
    }

    public void enlistDiActivityElementFactory(DiActivityElementFactory factory) throws DiException {
        throw new DiException(NOT_AVAILABLE);
    }
}
