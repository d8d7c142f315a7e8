// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.model.Version).
package com.sap.engine.services.dc.api.model;

/**
 * The version of a deployed component.
 */
public interface Version {

    String getVersionAsString();
}
