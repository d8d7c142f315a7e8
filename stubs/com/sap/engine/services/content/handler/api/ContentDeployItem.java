// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentDeployItem).
package com.sap.engine.services.content.handler.api;

/**
 * An item being deployed.
 */
public interface ContentDeployItem {
}
