// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServicesRegistrySigetClassificationSystemValuesFault).
package com.sap.esi.uddi.sr.api.ws;

/**
 * The registry could not list the values of a classification system.
 */
public class ServicesRegistrySigetClassificationSystemValuesFault extends Exception {

    private static final long serialVersionUID = 1L;

    public ServicesRegistrySigetClassificationSystemValuesFault(String message) {
        super(message);
    }
}
