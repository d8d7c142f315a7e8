// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.dc.api.Client).
package com.sap.engine.services.dc.api;

/**
 * A session with the deploy controller.
 */
public interface Client {

    ComponentManager getComponentManager();
}
