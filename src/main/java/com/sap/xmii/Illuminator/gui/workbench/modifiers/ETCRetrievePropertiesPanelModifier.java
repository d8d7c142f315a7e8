package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * <p>
 * This modifer checks for the Mode and makes the tabs visible accordingly.
 */
public class ETCRetrievePropertiesPanelModifier implements IStatusModifier {
	/**
	 * 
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

		if (!StringUtil.isNullOrEmpty(qMode)) {
			// Only the exact mode "RetrieveProperties" returns true; empty or missing modes return
			// false.
			if (qMode.equals("RetrieveProperties"))
				return true;
		}
		return false;
	}
}
