package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

import java.util.Locale;

public class AlarmQueryModifier implements IStatusModifier {
	/**
	 * <p>
	 * method that checks if the tab that houses the Alarm Query (DB) panel
	 * should be modified.
	 * </p>
	 * @param template This holds all attributes that are used to type check the state
	 * of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {
		// A null holder always yields false, so the tab is never modified without a template.
		if (template == null)
			return false;
		
		String mode = template.getValue("Mode");
		if (mode != null && mode.length() > 0) {
			mode = mode.toLowerCase(Locale.ENGLISH);
			// The mode is lowercased first, so these are case-insensitive substring matches; for
			// example "AlarmHistoryDetails" counts as history.
			if (mode.indexOf("history") > -1 ||
					mode.indexOf("statistics") > -1 ||
					mode.indexOf("summary") > -1)
				return true;
			else
				return false;
		} else
			return false;
	}
}
