/*
 * Enumerates KPI aggregation kinds, each with a fixed numeric code and a label. Labels convert
 * back to constants case-insensitively, and getNames lists every label except UNKNOWN's.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum KPIAggregation {
    UNKNOWN(0, ""),
    MIN(1, "MIN"),
    MAX(2, "MAX"),
    AVG(3, "AVG"),
    SUM(4, "SUM"),
    RANGE(5, "RANGE");

    private final int value;
    private final String label;

    private KPIAggregation(final int value, final String label) {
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
     * Null or empty input returns null even though UNKNOWN's label is empty, so UNKNOWN is never
     * returned; for example "avg" gives AVG and "median" gives null.
     */
    public static KPIAggregation getAggregationFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (final KPIAggregation type: KPIAggregation.values()) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Labels come in declaration order with UNKNOWN skipped: MIN, MAX, AVG, SUM, RANGE.
     */
    public static final String[] getNames() {
        final List<String> names = new ArrayList<String>();
        for (final KPIAggregation type: KPIAggregation.values()) {
            if (type != KPIAggregation.UNKNOWN) {
                names.add(type.getName());
            }
        }
        return names.toArray(new String[0]);
    }
}
