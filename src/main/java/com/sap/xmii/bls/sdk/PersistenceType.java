/*
 * Enumerates persistence modes, each with a numeric code and a name. Lookup by name ignores case
 * and returns null when nothing matches, and getNames leaves out the placeholder UNKNOWN_PERSIST
 * entry.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a persistence type to its type name and numerical value.
 */
public enum PersistenceType {

    UNKNOWN_PERSIST(0,""),
    ALWAYS_PERSIST(1,"ALWAYS"),
    /**
     * Lookups compare against these stored names, not the constant names, so "onerror" resolves to
     * ON_ERROR_PERSIST while "ON_ERROR_PERSIST" returns null.
     */
    ON_ERROR_PERSIST(2,"ONERROR"),
    NEVER_PERSIST(3,"NEVER");

    private final int value;
    private final String name;

    private PersistenceType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getNumericalValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public static PersistenceType getPersistenceTypeFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (PersistenceType type : PersistenceType.values()) {
            if (type.name.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    public static final String[] getNames(){
        List<String> names = new ArrayList<>();
        for (PersistenceType type : PersistenceType.values()) {
            // The unknown entry is skipped, so the result always has exactly three entries:
            // ALWAYS, ONERROR, NEVER.
            if( type == UNKNOWN_PERSIST ){
                continue;
            }
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }
}
