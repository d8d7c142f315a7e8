package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class MDOVisibilityModifier implements IStatusModifier {
	/**
	 * Method that returns the tab visibility state based on the context of this
	 * modifier is used with.
	 * 
	 * @param template
	 *            This holds all attributes that are used to type check the
	 *            state of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {

		// A null holder gives false, although a missing mode below gives true.
		if (template == null)
			return false;

		String qMode = template.getValue("Mode");
		// Inverse check: only the exact modes "Insert", "Update" and "Delete" hide the tab; any
		// other or missing mode returns true.
		if (!StringUtil.isNull(qMode)
				&& (qMode.equals("Insert")
						|| qMode.equals("Update") || qMode
						.equals("Delete")))
			return false;
		else
			return true;
	}
}
