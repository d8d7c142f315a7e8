/*
 * Looks up, in the holder, each parameter named in the comma-separated SourceParameterList
 * argument and returns their values in the same order, or WorkbenchUtils.emptyList when that
 * argument is absent.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class MemoryPopulator implements IPopulator {
	public MemoryPopulator() {
	}

	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		String srcParamList = (String) populatorArgs.get("SourceParameterList");
		if (srcParamList == null) {
			return WorkbenchUtils.emptyList;
		}

		String paramList[] = null;
		if (srcParamList.indexOf(",") == -1) {
			paramList = new String[] { srcParamList };
		} else {
			// The -1 limit keeps trailing empty names, so "A,B," gives three lookups, the last for
			// an empty name; names are not trimmed.
			paramList = srcParamList.split(",", -1);
		}
		Object[] valuesList = new Object[paramList.length];

		int count = paramList.length;

		for (int i = 0; i < count; i++) {
			valuesList[i] = holder.getValue(paramList[i]);
		}

		return valuesList;
	}
}
