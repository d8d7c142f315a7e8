// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.PDFRenderException).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * A document could not be rendered.
 */
public class PDFRenderException extends Exception {

    private static final long serialVersionUID = 1L;

    public PDFRenderException(String message) {
        super(message);
    }
}
