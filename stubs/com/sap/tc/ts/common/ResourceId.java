// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.common.ResourceId).
package com.sap.tc.ts.common;

/**
 * Identifies an exported object by application type and name.
 */
public class ResourceId {

    private final String applicationType;
    private final String name;

    private ResourceId(String applicationType, String name) {
        this.applicationType = applicationType;
        this.name = name;
    }

    public static ResourceId create(String applicationType, String name) {
        return new ResourceId(applicationType, name);
    }

    public String toString() {
        return applicationType + ":" + name;
    }
}
