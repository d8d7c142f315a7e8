// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentDeployItem).
package com.sap.engine.services.content.handler.api;

import java.io.File;

/**
 * An item being deployed: one file of a deployed component, handed to the handler of its file
 * extension.
 */
public interface ContentDeployItem {

    /** The item's name (e.g. Demo.mii-project); the projects it deploys are kept under it. */
    String getName();

    /** The item's archive; a removal needs none. */
    File getFile();
}
