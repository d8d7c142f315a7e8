/*
 * Contract for workbench populators: from the holder's values and an argument map, return the
 * choices for a field, or null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public interface IPopulator {
	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception;
}
