package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

/**
 * Offers the usual java.text.DecimalFormat patterns for number format properties: whole numbers,
 * one to four decimals, with or without grouping, percent and scientific notation.
 */
public class NumberFormatPopulator implements IPopulator {
	public final static Object[] list = new Object[] { "0", "0.0", "0.00", "0.000", "0.0000",
			"#,##0", "#,##0.0", "#,##0.00", "0%", "0.00%", "0.00E0" };

	public Object[] get(ValueHolder template, Map populatorArgs, boolean hasDescription) {
		return list;
	}
}
