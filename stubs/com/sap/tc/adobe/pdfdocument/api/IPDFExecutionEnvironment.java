// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.IPDFExecutionEnvironment).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * Where and how the rendering service is reached.
 */
public interface IPDFExecutionEnvironment {

    void setADSProtocolScheme(PDFADSProtocolScheme scheme);
}
