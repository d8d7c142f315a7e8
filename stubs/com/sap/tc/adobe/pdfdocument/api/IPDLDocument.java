// Stand-in for the SAP System Landscape Directory client API (com.sap.tc.adobe.pdfdocument.api.IPDLDocument).
package com.sap.tc.adobe.pdfdocument.api;

import java.io.InputStream;

/**
 * A document rendered to a printer language.
 */
public interface IPDLDocument {

    InputStream getPDLAsStream();
}
