// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.explorer.RepositoryExplorer).
package com.sap.engine.services.dc.api.explorer;

import com.sap.engine.services.dc.api.model.Sca;
import com.sap.engine.services.dc.api.model.Sdu;

/**
 * Reads what the deploy controller has deployed.
 */
public interface RepositoryExplorer {

    Sca findSca(String name, String vendor);

    Sdu[] findAll();
}
