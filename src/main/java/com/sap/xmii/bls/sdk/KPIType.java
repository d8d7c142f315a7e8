/*
 * Enumerates KPI types, each with a numeric code and a display name. UNKNOWN_KPITYPE carries an
 * empty name and is left out of the list that getNames builds.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the type of a KPI to its type name and numerical value.
 */
public enum KPIType {

    /**
     * The empty name can never be matched by getKPITypeFromString, because empty input returns
     * null before the loop runs.
     */
    UNKNOWN_KPITYPE(0,""),
    POSITIVE(1,"Positive"),
    NEGATIVE(2,"Negative"),
    BIDIRECTIONAL(3,"Bi-directional");

    private final int value;
    private final String name;

    private KPIType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getNumericalValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public static KPIType getKPITypeFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (KPIType type : KPIType.values()) {
            if (type.name.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    public static final String[] getNames(){
        List<String> names = new ArrayList<>();
        for (KPIType type : KPIType.values()) {
            // Skipping the unknown entry leaves three names in declaration order: Positive,
            // Negative, Bi-directional.
            if( type == UNKNOWN_KPITYPE ){
                continue;
            }
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }
}
