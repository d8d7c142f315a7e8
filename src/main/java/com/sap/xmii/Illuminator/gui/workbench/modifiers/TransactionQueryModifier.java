/*
 * Enables a status only for Query mode: a null holder gives false, an empty or missing Mode gives
 * true, and any other Mode gives false.
 */
package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class TransactionQueryModifier implements IStatusModifier {
	public boolean checkStatusModifier(ValueHolder template) {
		if (template == null)
			return false;
		
		String mode = template.getValue("Mode");
		if (mode != null && mode.length() > 0) {
			if (mode.equals("Query"))
				return true;
			return false;
		}
		
		return true;
	}
}
