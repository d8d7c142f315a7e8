package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class PCoDBQueryModifier implements IStatusModifier {
	/**
	 * <p>
	 * method that checks if the tab that houses the Query list generation panel
	 * for PCo DB should be displayed or not depending on the qMode
	 * </p>
	 * 
	 * @param template
	 *            This holds all attributes that are used to type check the
	 *            state of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {

		// Without a holder the answer is false.
		if (template == null)
			return false;

		String qMode = template.getValue("Mode");

		// Only the exact mode "DBQueryBuilder" gives true; an empty or missing mode gives false.
		return StringUtil.isNullOrEmpty(qMode) ? false : qMode
				.equals("DBQueryBuilder");

	}
}
