// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.ComponentManager).
package com.sap.engine.services.dc.api;

import com.sap.engine.services.dc.api.explorer.RepositoryExplorerFactory;

/**
 * The component side of the deploy controller.
 */
public interface ComponentManager {

    RepositoryExplorerFactory getRepositoryExplorerFactory();
}
