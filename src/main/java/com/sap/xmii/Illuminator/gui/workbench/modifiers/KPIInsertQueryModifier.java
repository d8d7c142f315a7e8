package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class KPIInsertQueryModifier implements IStatusModifier {

	/**
	 * Method that returns the tab visibility state based on the context
	 * of this modifier is used with.
	 * @param file This holds all attributes that are used to type check the state
	 * of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder file) {
		// Without a holder the answer is false.
		if (file == null)
			return false;

		String qMode = file.getValue("Mode");

		// An empty or missing mode gives false; otherwise only the exact modes "Insert" and
		// "AddBatchInsert" give true.
		return (StringUtil.isNullOrEmpty(qMode))?false:(qMode.equals("Insert") || qMode.equals("AddBatchInsert"));
	}
}
