/*
 * Shows the KPI aggregation choices only when the enable rules it inherits allow the field.
 * Otherwise it returns null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.bls.sdk.KPIAggregation;

import java.util.Map;

/**
 * Inherits the enable-listener matching, so its argument map holds trigger keys and their expected
 * values.
 */
public class KPIAggregationPopulator extends EnableListener {
    public static final DescribedItem[] items = new DescribedItem[]{
	    new DescribedItem(KPIAggregation.MIN.name(), Workbench.getLocalizer().getLabel("XLST_MIN")),
		    new DescribedItem(KPIAggregation.MAX.name(), Workbench.getLocalizer().getLabel("XLST_MAX")),
		    new DescribedItem(KPIAggregation.AVG.name(), Workbench.getLocalizer().getLabel("XLST_AVG")),
		    new DescribedItem(KPIAggregation.SUM.name(), Workbench.getLocalizer().getLabel("XLST_SUM")),
		    new DescribedItem(KPIAggregation.RANGE.name(), Workbench.getLocalizer().getLabel("XLST_RANGE"))
    };

    public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws
	    Exception {

	// A non-null result from the enable check means enabled. The empty list is then swapped for
	// the five aggregation items, each keyed by its enum name with a localized label.
	Object[] ret = super.get(holder, populatorArgs, hasDescription);
        if (ret != null) {
            ret = items;
        }

	return ret;
    }
}
