// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.GetClassificationSystemValuesFault).
package com.sap.esi.uddi.sr.api.ws;

/**
 * The registry could not list the values of a classification system.
 */
public class GetClassificationSystemValuesFault extends Exception {

    private static final long serialVersionUID = 1L;

    public GetClassificationSystemValuesFault(String message) {
        super(message);
    }
}
