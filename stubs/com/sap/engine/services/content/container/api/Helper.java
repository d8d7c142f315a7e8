// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.container.api.Helper).
package com.sap.engine.services.content.container.api;

import com.sap.engine.services.content.handler.registry.RegistryManager;

/**
 * The content deployment container, looked up in JNDI as "tc~je~content". This machine has no
 * content deployment: nothing implements it, so the lookup fails.
 */
public interface Helper {

    RegistryManager getRegistryManager();
}
