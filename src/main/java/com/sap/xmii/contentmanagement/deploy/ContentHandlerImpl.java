/*
 * Hands the engine one lazily created handler whose only job is to return a fresh
 * ContentHandlerInfoImpl on each getInfo call.
 */
package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentHandler;
import com.sap.engine.services.content.handler.api.ContentHandlerInfo;

public class ContentHandlerImpl implements ContentHandler {

    private static ContentHandlerImpl instance = null;

    private ContentHandlerImpl() {
    }

    public ContentHandlerInfo getInfo() {
        return new ContentHandlerInfoImpl();
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static ContentHandlerImpl getInstance() {
        if (instance == null)
            instance = new ContentHandlerImpl();

        return instance;
    }

}
