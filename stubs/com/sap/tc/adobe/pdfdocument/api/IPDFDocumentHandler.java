// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.IPDFDocumentHandler).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * Starts renderings.
 */
public interface IPDFDocumentHandler {

    IPDFCreationContext getPDFCreationContext();

    IPDLCreationContext getPDLCreationContext();

    IPDFExecutionEnvironment getExecutionEnvironment();
}
