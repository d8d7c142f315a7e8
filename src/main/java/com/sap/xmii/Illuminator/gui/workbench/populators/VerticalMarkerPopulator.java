/*
 * Returns a one-element array holding null only for a time-series line chart outside compatibility
 * mode, and null otherwise.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class VerticalMarkerPopulator implements IPopulator {

    public static final String[] enableVertMarker = {null};

    
    public VerticalMarkerPopulator() {
    }

    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) {
        // CompatibilityMode must be exactly "false" ignoring case; any other value gives null.
        if (holder.getValue("ChartType").equalsIgnoreCase("Line") && holder.getValue("TimeSeries").equalsIgnoreCase("true")) {
            if (holder != null && holder.getValue("CompatibilityMode").equalsIgnoreCase("false")) {
                return enableVertMarker;
            }
        }
        return null;
    }
}
