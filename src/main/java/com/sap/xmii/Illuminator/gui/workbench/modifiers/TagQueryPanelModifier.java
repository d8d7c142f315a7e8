package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class TagQueryPanelModifier implements IStatusModifier {
	/**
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

		String mode = template.getValue("Mode");
		if (mode != null && mode.length() > 0) {
			// Modes ending in "List" hide the tab except "GroupList" and "TagList", compared
			// case-insensitively; the suffix test is case-sensitive, so "Foolist" still shows it.
			if (!mode.equalsIgnoreCase("GroupList") && 
					!mode.equalsIgnoreCase("TagList") && 
					mode.endsWith("List"))
				return false;
			else
				return true;
		} else
			return false;
	}
}
