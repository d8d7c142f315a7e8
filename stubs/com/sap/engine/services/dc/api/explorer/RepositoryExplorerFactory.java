// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.explorer.RepositoryExplorerFactory).
package com.sap.engine.services.dc.api.explorer;

/**
 * Hands out repository explorers.
 */
public interface RepositoryExplorerFactory {

    RepositoryExplorer createRepositoryExplorer();
}
