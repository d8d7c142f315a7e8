package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class AttributesPopulator extends EnableListener
{
	/*
	 * This method returns the values of the parameter named by "SourceParam"
	 * when the field is enabled, otherwise an empty list.
	 */
	@Override
	public Object[] get(ValueHolder template, Map populatorArgs,
			boolean hasDescription) throws Exception
	{
		// Always returns an empty list, never null, so callers can skip null checks.
		if (template == null || populatorArgs == null)
			return WorkbenchUtils.emptyList;

		String parameter = null;
		parameter = (String) populatorArgs.get("SourceParam");
		if (parameter == null)
			return WorkbenchUtils.emptyList;
		String value = template.getValue(parameter);
		Object[] values = WorkbenchUtils.stringToArray(value);
		// The parent result is used only as an on/off signal; non-null means enabled, and its
		// contents are discarded.
		Object[] ret = super.get(template, populatorArgs, hasDescription);
		if (ret != null)
		{
			if (values == null)
				return WorkbenchUtils.emptyList;
			else
				return values;
		}
		else
			return WorkbenchUtils.emptyList;
	}
}
