/*
 * Requests the list for Mode=MDOList, with RowCount=250, from the first server in the template's
 * server list. It copies the static defaults into a new map, adds Server and delegates to the
 * superclass with hasDescription false. The caller's populatorArgs are ignored, and a null holder
 * yields null.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.HashMap;
import java.util.Map;

public class MDOPopulator extends IlluminatorPopulator {

	private static Map args = null;

	static {
		args = WorkbenchUtils.stringArrayToMap(new String[] { "returnnull=true", "Mode=MDOList", "RowCount=250" });
	}

	@Override
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		if (holder == null) {
			return null;
		}
		TemplateInfo template = (TemplateInfo) holder;
		String serverName = template.getServerList()[0];
		Map popMap = new HashMap();
		popMap.putAll(args);
		popMap.put("Server", serverName);
		return super.get(holder, popMap, false);
	}
}
