/*
 * Decides whether the time-series option applies to the current chart settings. It returns a
 * one-element array holding null when it applies and null when it does not, judged from string
 * values in the holder. Values are compared case-insensitively, so each value read must be
 * non-null. Any case not matched by a branch falls through to the applicable result.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class TimeSeriesPopulator implements IPopulator {

    /**
     * Shared marker result with a single null entry; callers can tell it apart from a null result
     * only by checking for null.
     */
    public static final String[] timeSeries = {null};

    public TimeSeriesPopulator() {
    }

    /**
     * Branches are tried in order, so a Line or Bar chart with dual axes and time series on never
     * reaches the later dual-axis check.
     */
    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) {
        if (holder.getValue("ChartType").equalsIgnoreCase("Custom")) {
            if (holder != null && holder.getValue("CompatibilityMode").equalsIgnoreCase("true")) {
                return null;
            }
        } else if (((holder.getValue("ChartType").equalsIgnoreCase("Line")) ||
                       (holder.getValue("ChartType").equalsIgnoreCase("Bar"))) &&
                   (holder.getValue("DualYAxis").equalsIgnoreCase("true") &&
                    holder.getValue("TimeSeries").equalsIgnoreCase("true")) &&
                   holder.getValue("CompatibilityMode").equalsIgnoreCase("false")) {
            // Side effect: dual Y axis is switched off in the holder before the option is reported
            // as applicable.
            holder.setValue("DualYAxis", false);
            return timeSeries;
        } else if ((holder.getValue("ChartType").equalsIgnoreCase("Scatter") ||
                    (holder.getValue("ChartType").equalsIgnoreCase("Bubble"))) &&
                   holder.getValue("DualYAxis").equalsIgnoreCase("true") &&
                   holder.getValue("CompatibilityMode").equalsIgnoreCase("false")) {
            return timeSeries;
        } else if (holder != null && (holder.getValue("CompatibilityMode").equalsIgnoreCase("true") ||
               holder.getValue("DualYAxis").equalsIgnoreCase("true") ||
               holder.getValue("ChartType").equalsIgnoreCase("Pie") ||
               holder.getValue("ChartType").equalsIgnoreCase("Gauge") ||
               holder.getValue("ChartType").equalsIgnoreCase("GroupBar") ||
               holder.getValue("ChartType").equalsIgnoreCase("HorizontalGroupBar") ||
               holder.getValue("ChartType").equalsIgnoreCase("HorizontalBar") ||
               holder.getValue("ChartType").equalsIgnoreCase("StackedBar") ||
               holder.getValue("ChartType").equalsIgnoreCase("Donut"))) {
            // Example: Line, DualYAxis "true", TimeSeries "false", CompatibilityMode "false" fails
            // the second branch and is rejected here by the DualYAxis test.
            return null;
        }
        return timeSeries;
    }
}
