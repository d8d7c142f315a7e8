/*
 * Requests the list for Mode=CubeList through the superclass, always with this class's static
 * defaults in place of the caller's populatorArgs. The one-argument get passes hasDescription as
 * true.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class OLAPCubePopulator extends IlluminatorPopulator {

	private static Map args = null;
	static {
		args = WorkbenchUtils.stringArrayToMap(new String[] { "returnnull=true", "IgnoreMaxRows=true",
				"Mode=CubeList", "Catalog=",
				"Content-Type=text/xml", "Server=",
				"Connector=" });
	}

	public OLAPCubePopulator() {
	}

	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		return super.get(holder, args, hasDescription);
	}

	public Object[] get(ValueHolder holder) throws Exception {
		return super.get(holder, args, true);
	}
}
