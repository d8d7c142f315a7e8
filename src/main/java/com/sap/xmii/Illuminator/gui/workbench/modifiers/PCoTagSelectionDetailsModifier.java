package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class PCoTagSelectionDetailsModifier implements IStatusModifier {
	/**
	 * <p>
	 * method that checks if the tab that houses the Dataset Name panel should
	 * be modified based on the qMode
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

		// True only for the three list modes "SecondaryList", "MetadataList" and "TagList",
		// matched exactly and case-sensitively.
		return StringUtil.isNullOrEmpty(qMode) ? false
				: (qMode.equals("SecondaryList")
						|| qMode.equals("MetadataList") || qMode
							.equals("TagList"));

	}
}
