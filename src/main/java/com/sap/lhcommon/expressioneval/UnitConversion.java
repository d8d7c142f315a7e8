package com.sap.lhcommon.expressioneval;

import java.util.HashMap;
import java.util.Map;

/**
 * The multipliers that convert a value from one unit of measure to another, shared by the
 * whole server. The map is keyed by the unit converted from, then by the unit converted to.
 */
public class UnitConversion {

    private static final UnitConversion INSTANCE = new UnitConversion();

    private volatile Map<String, Map<String, Double>> conversions = new HashMap<String, Map<String, Double>>();

    private UnitConversion() {
    }

    public static UnitConversion getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces all conversions.
     */
    public void set(Map<String, Map<String, Double>> conversions) {
        this.conversions = conversions == null ? new HashMap<String, Map<String, Double>>() : conversions;
    }

    /**
     * Returns the factor that converts a value in one unit into the other: 1 for the same unit,
     * the stored factor, or the inverse of the factor stored for the opposite direction; NaN
     * when there is no conversion.
     */
    public double getMultiplier(String from, String to) {
        if (from != null && from.equals(to)) {
            return 1.0;
        }
        Double factor = find(from, to);
        if (factor != null) {
            return factor.doubleValue();
        }
        factor = find(to, from);
        if (factor != null && factor.doubleValue() != 0) {
            return 1.0 / factor.doubleValue();
        }
        return Double.NaN;
    }

    private Double find(String from, String to) {
        Map<String, Double> targets = conversions.get(from);
        return targets == null ? null : targets.get(to);
    }
}
