// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentHandler).
package com.sap.engine.services.content.handler.api;

/**
 * A handler of deployable content.
 */
public interface ContentHandler {

    /** Describes the handler: its name and the content it handles. */
    ContentHandlerInfo getInfo();
}
