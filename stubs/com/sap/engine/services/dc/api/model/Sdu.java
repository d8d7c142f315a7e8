// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.model.Sdu).
package com.sap.engine.services.dc.api.model;

/**
 * A deployed software delivery unit.
 */
public interface Sdu {

    String getName();
}
