// Stand-in for the SAP Adobe Document Services client API (com.sap.tc.adobe.pdfdocument.api.PDLDestination).
package com.sap.tc.adobe.pdfdocument.api;

/**
 * The printer languages a document can be rendered to.
 */
public enum PDLDestination {
    PS, PCL, ZPL, IPL, DPL, TPCL;

    /** Returns the destination of that name, or null when there is none. */
    public static PDLDestination getDestination(String name) {
        for (PDLDestination d : values()) {
            if (d.name().equals(name)) {
                return d;
            }
        }
        return null;
    }
}
