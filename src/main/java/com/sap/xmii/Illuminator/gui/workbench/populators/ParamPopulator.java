/*
 * Looks up the parameter named by the SourceParam argument, takes the template's value for it and
 * splits that with WorkbenchUtils.stringToArray. A null template, argument map, SourceParam or
 * split result gives WorkbenchUtils.emptyList, and hasDescription is not read.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.util.Map;

public class ParamPopulator implements IPopulator
{
	public ParamPopulator() {}

	public Object[] get( ValueHolder template, Map populatorArgs, boolean hasDescription)
		throws StatusCodeException
	{
		if (template == null || populatorArgs == null)
			return WorkbenchUtils.emptyList;

		String parameter = null;

		parameter = (String)populatorArgs.get( "SourceParam");
		if (parameter == null)
			return WorkbenchUtils.emptyList;
		String value = template.getValue( parameter);

		Object[] values = WorkbenchUtils.stringToArray( value);
		if (values == null)
			return WorkbenchUtils.emptyList;

		return values;
	}

}
