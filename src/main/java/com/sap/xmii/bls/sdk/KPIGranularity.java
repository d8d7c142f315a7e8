/*
 * Enumerates KPI time granularities, each with a numeric code and a display label. Lookup maps a
 * label back case-insensitively, and the name methods build label lists in declaration order. Some
 * lists drop Raw, add a leading empty entry or insert a Shift label, or keep only the minute-based
 * steps.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum KPIGranularity {
    NONE(0, "None"),
    HOUR(1, "Hour"),
    DAY(2, "Day"),
    WEEK(3, "Week"),
    MONTH(4, "Month"),
    QUARTER(7, "Quarter"),
    YEAR(5, "Year"),
    RAW(6, "Raw"),
    FIVE_MINUTES(7, "5 Minutes"),
    TEN_MINUTES(8, "10 Minutes"),
    FIFTEEN_MINUTES(9, "15 Minutes"),
    TWENTY_MINUTES(10, "20 Minutes"),
    THIRTY_MINUTES(11, "30 Minutes");

    private final int value;
    private final String label;

    private KPIGranularity(final int value, final String label) {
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
     * Null or empty input returns null; matching ignores case, so "5 minutes" gives FIVE_MINUTES
     * and an unmatched label gives null.
     */
    public static KPIGranularity getGranularityFromString(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        for (final KPIGranularity type: KPIGranularity.values()) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns all thirteen labels including None and Raw, with no blank entry, and Quarter before
     * Year as declared.
     */
    public static final String[] getNames() {
        final List<String> names = new ArrayList<String>();
        for (final KPIGranularity type: KPIGranularity.values()) {
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }

    /**
     * Starts with an empty entry, then every label whose code differs from RAW's: "", None, Hour,
     * Day, Week, Month, Quarter, Year, 5 Minutes, 10 Minutes, 15 Minutes, 20 Minutes, 30 Minutes.
     */
    public static final String[] getNoRawNames() {
        final List<String> names = new ArrayList<String>();
        names.add("");
        for (final KPIGranularity type: KPIGranularity.values()) {
            if (type.value != KPIGranularity.RAW.value) {
                names.add(type.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Same as getNoRawNames but inserts "Shift", which has no constant and so cannot be resolved
     * by getGranularityFromString, right after Hour: "", None, Hour, Shift, Day, and so on.
     */
    public static final String[] getNoRawNamesWithShift() {
        final List<String> names = new ArrayList<String>();
        names.add("");
        for (final KPIGranularity type: KPIGranularity.values()) {
            if (type.value != KPIGranularity.RAW.value) {
                names.add(type.getName());
                if (type.value == HOUR.value) {
                    names.add("Shift");
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Builds a new mutable list on each call with the five minute-based labels in ascending order,
     * from 5 Minutes to 30 Minutes.
     */
    public static final List<String> getMinutesGranularityNames() {
        final List<String> names = new ArrayList<String>();
        names.add(KPIGranularity.FIVE_MINUTES.getName());
        names.add(KPIGranularity.TEN_MINUTES.getName());
        names.add(KPIGranularity.FIFTEEN_MINUTES.getName());
        names.add(KPIGranularity.TWENTY_MINUTES.getName());
        names.add(KPIGranularity.THIRTY_MINUTES.getName());
        return names;
    }
}
