/*
 * Supplies every time zone ID known to the JVM, sorted alphabetically.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

public class TimeZonePopulator
    extends IlluminatorPopulator {

    private Object[] list = null;


    public Object[] get(ValueHolder template, Map populatorArgs, boolean hasDescription) throws StatusCodeException {
        // Filled on the first call and cached per instance; later calls return that same array.
        if (list == null) {
            String[] allTimeZones = TimeZone.getAvailableIDs();
            Arrays.sort(allTimeZones);
            list = allTimeZones;
        }
        return list;
    }
}
