// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServicesRegistrySigetClassificationSystemsFault).
package com.sap.esi.uddi.sr.api.ws;

/**
 * The registry could not list classification systems.
 */
public class ServicesRegistrySigetClassificationSystemsFault extends Exception {

    private static final long serialVersionUID = 1L;

    public ServicesRegistrySigetClassificationSystemsFault(String message) {
        super(message);
    }
}
