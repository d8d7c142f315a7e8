package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class OLAPQueryModifier implements IStatusModifier {
	/**
	 * <p>
	 * method that checks if the tab that houses the Query panel
	 * should be modified.
	 * </p>
	 * @param template This holds all attributes that are used to type check the 
	 * state of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {
		// Without a holder the answer is false.
		if (template == null)
			return false;
		
		String mode = template.getValue("Mode");
		// Unlike the SQL variant, an empty or missing mode returns true here, so a new OLAP query
		// shows the tab by default.
		if (mode != null && mode.length() > 0) {
			if (mode.equals("Query"))
				return true;
			else
				return false;
		} else
			return true;
	}

}
