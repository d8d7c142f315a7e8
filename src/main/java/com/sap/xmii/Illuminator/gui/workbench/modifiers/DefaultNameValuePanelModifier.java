package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * 
 *         <p>
 *         This is used for special processing for the tab that is holds the Query Name Value pairs. 
 *         It looks at the Mode and if we are doing PICAnalysis it returns true, in Query, or KPIup it returns false.
 *         </p>
 * 
 */
public class DefaultNameValuePanelModifier implements IStatusModifier {
	/**
	 * 
	 * 
	 * @param template
	 *            This holds all attributes that are used to type check the
	 *            state of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {

		// Without a holder the mode cannot be read, so the tab stays unmodified.
		if (template == null)
			return false;

		String qMode = template.getValue("Mode");

		if (!StringUtil.isNullOrEmpty(qMode)) {
			// Only the exact, case-sensitive mode "PICAnalysis" returns true; every other mode,
			// including empty or missing, returns false.
			if (qMode.equals("PICAnalysis"))
				return true;
		}
		return false;
	}

}
