// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentTransaction).
package com.sap.engine.services.content.handler.api;

import com.sap.engine.services.content.handler.api.exception.ContentHandlerException;
import com.sap.engine.services.content.handler.api.exception.ContentHandlerWarning;

/**
 * A deploy, update or remove transaction of a content handler.
 */
public interface ContentTransaction {

    /** Deploys, updates or removes the item and answers what the operation affected. */
    ContentOperationInfo begin(ContentDeployItem item) throws ContentHandlerException, ContentHandlerWarning;
}
