/*
 * Enumerates KPI numeric data types, each with a numeric code and a label. Labels convert back to
 * constants case-insensitively, and getNames lists every label except the unknown one's.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum KPIDataType {
    UNKNOWN_KPIDATATYPE(0, ""),
    INTEGER(1, "Integer"),
    FLOAT(2, "Float"),
    DOUBLE(3, "Double"),
    LONG(4, "Long");

    private final int value;
    private final String label;

    private KPIDataType(final int value, final String label) {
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
     * Unlike the other KPI lookups, null or empty input yields UNKNOWN_KPIDATATYPE rather than
     * null, but an unmatched label such as "Short" still returns null; "double" gives DOUBLE.
     */
    public static KPIDataType getDataTypeFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return KPIDataType.UNKNOWN_KPIDATATYPE;
        }
        for (final KPIDataType type : KPIDataType.values()) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * UNKNOWN_KPIDATATYPE is skipped, so the result is Integer, Float, Double, Long.
     */
    public static final String[] getNames() {
        final List<String> names = new ArrayList<String>();
        for (final KPIDataType type: KPIDataType.values()) {
            if (type != KPIDataType.UNKNOWN_KPIDATATYPE) {
                names.add(type.getName());
            }
        }
        return names.toArray(new String[0]);
    }
}
