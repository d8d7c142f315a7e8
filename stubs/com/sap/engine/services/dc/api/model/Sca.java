// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.model.Sca).
package com.sap.engine.services.dc.api.model;

/**
 * A deployed software component archive.
 */
public interface Sca extends Sdu {

    Version getVersion();
}
