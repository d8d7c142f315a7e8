// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.GetClassificationSystemsFault).
package com.sap.esi.uddi.sr.api.ws;

/**
 * The registry could not list classification systems.
 */
public class GetClassificationSystemsFault extends Exception {

    private static final long serialVersionUID = 1L;

    public GetClassificationSystemsFault(String message) {
        super(message);
    }
}
