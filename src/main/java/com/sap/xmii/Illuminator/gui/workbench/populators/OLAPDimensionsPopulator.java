/*
 * Requests the list for Mode=DimensionList through the superclass, using only this class's static
 * defaults and ignoring the caller's populatorArgs. The one-argument get passes hasDescription as
 * true.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class OLAPDimensionsPopulator extends IlluminatorPopulator {

	private static Map args = null;
	static {
		args = WorkbenchUtils.stringArrayToMap(new String[] { "true", "IgnoreMaxRows=true",
				"Server=", "Connector=", "Cube=",
				"Mode=DimensionList", "RowCount=250" });
	}

	public OLAPDimensionsPopulator() {
	}

	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		return super.get(holder, args, hasDescription);
	}

	public Object[] get(ValueHolder holder) throws Exception {
		return super.get(holder, args, true);
	}
}
