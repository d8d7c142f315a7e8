// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.IPDFDocument).
package com.sap.tc.adobe.pdfdocument.api;

import java.io.InputStream;

/**
 * A rendered document.
 */
public interface IPDFDocument {

    InputStream getPDFAsStream();

    IPDLDocument getPDLDocument();
}
