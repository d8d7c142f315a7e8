// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.PDFDocumentFactory).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * Hands out document handlers. This server has no Adobe Document Services, so none can be made.
 */
public class PDFDocumentFactory {

    private PDFDocumentFactory() {
    }

    /** Always throws PDFRenderException: Adobe Document Services are not available. */
    public static IPDFDocumentHandler getDocumentHandler() throws PDFRenderException {
        throw new PDFRenderException("Adobe Document Services are not available on this server");
    }
}
