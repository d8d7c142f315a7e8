package com.sap.spc.variable;

import java.util.ArrayList;
import java.util.List;

/**
 * The subgroups of a variable chart, in data order.
 */
public class Subgroups {

    private final List<Subgroup> items = new ArrayList<Subgroup>();
    private boolean useSetControlLimits;

    void add(Subgroup subgroup) {
        items.add(subgroup);
    }

    public int size() {
        return items.size();
    }

    public Subgroup getItem(int index) {
        return items.get(index);
    }

    /**
     * True when the control limits set on the subgroups are kept instead of being replaced by the
     * calculated ones (only while the chart does not calculate its limits).
     */
    public boolean getUseSetControlLimits() {
        return useSetControlLimits;
    }

    public void setUseSetControlLimits(boolean useSetControlLimits) {
        this.useSetControlLimits = useSetControlLimits;
    }
}
