// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.IPDFCreationContext).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * The input of a PDF rendering.
 */
public interface IPDFCreationContext {

    void setData(byte[] data);

    void setTemplate(byte[] template);

    void setInteractive(boolean interactive);

    IPDFDocument execute(IPDFExecutionEnvironment environment) throws PDFRenderException;
}
