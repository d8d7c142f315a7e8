package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class XMLPanelModifier implements IStatusModifier {
	/**
	 * This method returns 'true' if the mode ends with "Query" else 'false' is returned.
	 */
	public boolean checkStatusModifier(ValueHolder file) {
		if (file == null)
			return false;
			
		String mode = file.getValue("Mode");
		
		// A missing or empty Mode yields false, the same as a non-matching one, so the panel shows
		// only for modes ending in "Query".
		if (mode != null && mode.length() > 0) {
			if (mode.endsWith("Query"))
				return true;
			return false;
		}
		
		return false;
	}
}
