/*
 * Enumerates KPI traffic-light states with numeric codes: UNDEFINED -1, RED 0, YELLOW 1, GREEN 2.
 * Labels convert back to constants case-insensitively, and getNames lists all four labels.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum KPIStatus {
    UNDEFINED(-1, "UNDEFINED"),
    RED(0, "RED"),
    YELLOW(1, "YELLOW"),
    GREEN(2, "GREEN");

    private final int value;
    private final String label;

    private KPIStatus(final int value, final String label) {
        this.value = value;
        this.label = label;
    }

    public int getNumericalValue() {
        return this.value;
    }

    public String getName() {
        return this.label;
    }

    /**
     * UNDEFINED has a non-empty label, so "undefined" resolves to UNDEFINED, while null or empty
     * input returns null.
     */
    public static KPIStatus getStatusFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (final KPIStatus type: KPIStatus.values()) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * All constants are included in declaration order: UNDEFINED, RED, YELLOW, GREEN.
     */
    public static final String[] getNames() {
        final List<String> names = new ArrayList<String>();
        for (final KPIStatus type: KPIStatus.values()) {
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }
}
