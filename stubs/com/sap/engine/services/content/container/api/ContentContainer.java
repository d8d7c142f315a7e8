// Stand-in for the SAP NetWeaver engine's content deployment container, bound in JNDI as "tc~je~content".
package com.sap.engine.services.content.container.api;

import com.sap.engine.services.content.handler.api.ContentHandler;
import com.sap.engine.services.content.handler.registry.RegistryManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content deployment container of a server that has no deployment tool: it keeps the
 * handlers that register, by name, and hands one to whoever deploys content (the deploy
 * controller's part).
 */
public class ContentContainer implements Helper, RegistryManager {

    private final Map<String, ContentHandler> handlers = new LinkedHashMap<String, ContentHandler>();

    public RegistryManager getRegistryManager() {
        return this;
    }

    public synchronized void registerContentHandler(ContentHandler handler) {
        handlers.put(handler.getInfo().getName(), handler);
    }

    public synchronized void unregisterContentHandler(String name) {
        handlers.remove(name);
    }

    /** The handler registered under the name, or null. */
    public synchronized ContentHandler getContentHandler(String name) {
        return handlers.get(name);
    }
}
