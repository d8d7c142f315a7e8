/*
 * Requests the list for Mode=SAPPropertyList through the superclass using only the static
 * defaults, ignoring the caller's populatorArgs. The one-argument get passes hasDescription as
 * true.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class OLAPSAPPropertiesPopulator extends IlluminatorPopulator {

	private static Map args = null;
	static {
		args = WorkbenchUtils.stringArrayToMap(new String[] { "true", "IgnoreMaxRows=true",
				"Server=", "Connector=", "Cube=",
				"Mode=SAPPropertyList", "RowCount=250" });
	}

	public OLAPSAPPropertiesPopulator() {
	}

	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		return super.get(holder, args, hasDescription);
	}

	public Object[] get(ValueHolder holder) throws Exception {
		return super.get(holder, args, true);
	}

	/**
	 * Writes into the static defaults, so the entry applies to every instance and every later
	 * request until it is overwritten.
	 */
	public void add(String key, String value) {
		args.put(key, value);
	}
}
