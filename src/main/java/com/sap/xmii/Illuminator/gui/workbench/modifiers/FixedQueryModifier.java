package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class FixedQueryModifier implements IStatusModifier {
	/**
	 * <p>
	 * method that checks if the tab that houses the Query list, that has any of
	 * the 3 modes : Fixed Query, Command or Add Batch, should be modified.
	 * </p>
	 * 
	 * @param template
	 *            This holds all attributes that are used to type check the
	 *            state of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {
		// A null holder always yields false.
		if (template == null)
			return false;

		String mode = template.getValue("Mode");
		if (mode != null && mode.length() > 0) {
			// These are case-sensitive substring tests, so any mode containing one of the three
			// names matches, for example "AddBatchInsert" contains "AddBatch".
			if (mode.indexOf("FixedQuery") > -1 || mode.indexOf("Command") > -1
					|| mode.indexOf("AddBatch") > -1)
				return true;
			else
				return false;
		} else
			return false;
	}

}
