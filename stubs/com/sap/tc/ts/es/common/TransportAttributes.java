// Stand-in for the SAP Software Deployment Manager archiver, JarSAP (com.sap.tc.ts.es.common.TransportAttributes).
package com.sap.tc.ts.es.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of an exported object.
 */
public class TransportAttributes {

    public static final String APPLICATION_TYPE = "APPLICATION_TYPE";
    public static final String TYPE = "TYPE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String ATTACH_USER = "ATTACH_USER";

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** Returns the attributes as Map.Entry objects, in the order they were set. */
    public Iterator iterator() {
        return attributes.entrySet().iterator();
    }
}
