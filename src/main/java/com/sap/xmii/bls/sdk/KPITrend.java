/*
 * Enumerates KPI trend values, each pairing a numeric code with an upper-case name.
 * getTrendFromString resolves a name regardless of case, and getNames lists every name in
 * declaration order.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the trend of a KPI to its type name and numerical value.
 */
public enum KPITrend {
    UNDEFINED(-1,"UNDEFINED"),
    CONSTANT(0,"CONSTANT"),
    POSITIVE(1,"POSITIVE"),
    NEGATIVE(2,"NEGATIVE");

    private final int value;
    private final String name;

    private KPITrend(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getNumericalValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns null both for null or empty input and for text that matches no name, so callers must
     * handle null; for example "positive" yields POSITIVE and "up" yields null.
     */
    public static KPITrend getTrendFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (KPITrend type : KPITrend.values()) {
            if (type.name.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    public static final String[] getNames(){
        List<String> names = new ArrayList<>();
        for (KPITrend type : KPITrend.values()) {
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }
}
