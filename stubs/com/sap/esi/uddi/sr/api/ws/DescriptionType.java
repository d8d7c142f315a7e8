// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.DescriptionType).
package com.sap.esi.uddi.sr.api.ws;

/**
 * A text in one language.
 */
public interface DescriptionType {

    String getText();

    String getLanguage();
}
