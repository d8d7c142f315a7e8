// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.PDFADSProtocolScheme).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * The protocol by which the rendering service is reached.
 */
public enum PDFADSProtocolScheme {
    HTTPS
}
