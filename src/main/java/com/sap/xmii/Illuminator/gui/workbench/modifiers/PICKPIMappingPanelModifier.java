package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * 
 *         <p>
 *         This is used for special processing for the tab that is holds the KPI
 *         and distinct attribute panel. It looks at the Mode and if we are
 *         doing PICAnalysis it returns true.
 *         </p>
 * 
 */
public class PICKPIMappingPanelModifier implements IStatusModifier {
	/**
	 * 
	 * 
	 * @param file
	 *            This holds all attributes that are used to type check the
	 *            state of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder file) {
		// Without a holder the mode cannot be read, so the answer is false.
		if (file == null)
			return false;

		String qMode = file.getValue("Mode");

		if (!StringUtil.isNullOrEmpty(qMode)) {
			// Only the exact, case-sensitive mode "PICAnalysis" returns true; every other mode,
			// including empty or missing, returns false.
			if (qMode.equals("PICAnalysis"))
				return true;
		}
		return false;
	}
}
