/*
 * Requests the list for Mode=MeasureList, with Catalog among the defaults, through the superclass
 * using only this class's static arguments. The caller's populatorArgs are ignored, and the
 * one-argument get passes hasDescription as true.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class OLAPMeasuresPopulator extends IlluminatorPopulator {

	private static Map args = null;
	static {
		args = WorkbenchUtils.stringArrayToMap(new String[] { "ReturnNull=true", "IgnoreMaxRows=true",
				"Server=", "Connector=", "Cube=",
				"Mode=MeasureList", "Catalog=", "RowCount=250" });
	}

	public OLAPMeasuresPopulator() {
	}

	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		return super.get(holder, args, hasDescription);
	}

	public Object[] get(ValueHolder holder) throws Exception {
		return super.get(holder, args, true);
	}
}
