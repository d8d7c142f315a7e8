/*
 * Returns a fixed list of method codes, single or comma-joined, as the same shared array on every
 * call regardless of arguments.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class MethodPopulator implements IPopulator {
	public static final String[] methods = { "MIN", "MAX", "AVG", "TOT", "MIN,MAX,AVG", "MIN,MAX,TWA", "AVG,SDV", "TWA,SDV" };

	public Object[] get(ValueHolder template, Map populatorArgs, boolean hasDescription) throws StatusCodeException {
		return methods;
	}
}
