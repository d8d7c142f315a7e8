package com.sap.xmii.indexing;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum for indexing types
 */
public enum IndexType {

    /** Credential */
    CREDENTIAL("Credential", 0),
    /** Connection */
    CONNECTION("Connection", 1),
    /** DataServer */
    DATASERVER("DataServer", 2),
    /** File */
    FILE("File", 3),
    /** SSCE Template */
    SSCE_TEMPLATE("SSCE_Template", 4),
    /** PIC Objects */
    PIC_OBJECTS("PICObjects", 5),
    /** PIC Objects via RPCo */
    PIC_OBJECTS_RPCO("PICObjects_RPCo", 6),
    /** DataServer via RPCo*/
    DATASERVER_RPCO("DataServer_RPCo", 7),
    /** Entity */
    ENTITY("Entity", 8),
/**
 * The numeric values are passed explicitly rather than taken from ordinal(), so reordering
 * constants does not change them.
 */
;
    private final String name;
    private final int value;

    private IndexType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Get the index value
     * @return Value
     */
    public final int value() {
        return value;
    }

    /**
     * Get the name
     * @return Name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Get the name
     * @return Name
     */
    public final String toString() {
        return this.name;
    }

    /**
     * Linear scan over all constants; an unknown value returns null instead of throwing, so
     * callers must check the result.
     */
    public final static IndexType lookup(int value) {
        for(IndexType type: values()) {
            if(type.value() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches the display name case-insensitively, not the constant name, e.g. "picobjects_rpco"
     * finds PIC_OBJECTS_RPCO, but "PIC_OBJECTS_RPCO" matches nothing.
     */
    public final static IndexType lookup(String name) {
        if(name == null) {
            return null;
        }
        for(IndexType type: values()) {
            if(type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Get index names
     * @return String[]
     */
    public final static String[] getNames() {
        // Names come back in declaration order.
        List<String> names = new ArrayList<String>();
        for(IndexType type: values()) {
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }

    
}
