// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.container.api.Helper).
package com.sap.engine.services.content.container.api;

import com.sap.engine.services.content.handler.registry.RegistryManager;

/**
 * The content deployment container, looked up in JNDI as "tc~je~content", where the
 * container binds a ContentContainer.
 */
public interface Helper {

    RegistryManager getRegistryManager();
}
