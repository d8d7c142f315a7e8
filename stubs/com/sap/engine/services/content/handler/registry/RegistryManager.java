// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.registry.RegistryManager).
package com.sap.engine.services.content.handler.registry;

import com.sap.engine.services.content.handler.api.ContentHandler;

/**
 * Registers the handlers of deployable content types.
 */
public interface RegistryManager {

    void registerContentHandler(ContentHandler handler);

    void unregisterContentHandler(String name);
}
