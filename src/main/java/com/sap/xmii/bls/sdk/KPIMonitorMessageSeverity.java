/*
 * Enumerates KPI monitor message severities, each with a numeric code and a label. Labels convert
 * back to constants case-insensitively, and getNames lists every label including UNDEFINED's empty
 * one.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum KPIMonitorMessageSeverity {
    UNDEFINED(0, ""),
    ERROR(1, "Error"),
    WARNING(2, "Warning"),
    SUCCESS(3, "Success");

    private final int value;
    private final String label;

    private KPIMonitorMessageSeverity(final int value, final String label) {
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
     * Null or empty input returns null, so UNDEFINED, whose label is empty, is never returned;
     * "warning" gives WARNING.
     */
    public static KPIMonitorMessageSeverity getSeverityFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (final KPIMonitorMessageSeverity type: KPIMonitorMessageSeverity.values()) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * UNDEFINED is not skipped, so the result begins with an empty entry: "", Error, Warning,
     * Success.
     */
    public static final String[] getNames() {
        final List<String> names = new ArrayList<String>();
        for (final KPIMonitorMessageSeverity type: KPIMonitorMessageSeverity.values()) {
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }
}
