/*
 * Requests the list for Mode=SAPVariableList through the superclass using only the static
 * defaults. Any exception from that request is caught and turned into an empty array, so callers
 * never see the failure.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class OLAPSAPVariablesPopulator extends IlluminatorPopulator {

	private static Map args = null;
	static {
		args = WorkbenchUtils.stringArrayToMap(new String[] { "true", "IgnoreMaxRows=true",
				"Server=", "Connector=", "Cube=",
				"Mode=SAPVariableList", "Catalog=", "RowCount=250" });
	}

	public OLAPSAPVariablesPopulator() {
	}

	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		try {
			return super.get(holder, args, hasDescription);
		} catch (Exception e) {
			return new Object[0];
		}
	}
}
