// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.IPDLCreationContext).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * The input of a rendering to a printer language.
 */
public interface IPDLCreationContext {

    void setData(byte[] data);

    void setTemplate(byte[] template);

    void setPrintFormat(PDLDestination destination);

    void setXDC(String xdcFileName);

    IPDFDocument execute(IPDFExecutionEnvironment environment) throws PDFRenderException;
}
