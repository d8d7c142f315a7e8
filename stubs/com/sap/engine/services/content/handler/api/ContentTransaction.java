// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentTransaction).
package com.sap.engine.services.content.handler.api;

/**
 * A deploy, update or remove transaction of a content handler.
 */
public interface ContentTransaction {
}
