package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class MDOSelectQueryModifier implements IStatusModifier {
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

		// Without a holder the answer is false.
		if (template == null)
			return false;

		String qMode = template.getValue("Mode");
		String mdoObjects = template.getValue("MDO");

		boolean multipleMDOsExist = false;
		// A comma in the MDO value means several objects are selected.
		if (!StringUtil.isNullOrEmpty(mdoObjects)) {
			if (mdoObjects.contains(",")) {
				multipleMDOsExist = true;
			}
		}

		// True only for the mode "Select" with a single MDO; for example "A,B" gives false.
		return StringUtil.isNullOrEmpty(qMode) ? false : qMode
				.equals("Select") && !multipleMDOsExist;
	}
}
