package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * <p>
 * This class implements the <code>IStatusModifier</code> interface. It checks
 * for the <code>QMode Current</code> or <code>History</code> or
 * <code>HistoryEvent</code> or <code>Statistics</code> and returns the
 * appropriate status of the Tab under consideration.
 * </p>
 *
 */
public class ETCQueryPanelModifier implements IStatusModifier {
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

		// A null holder gives false before any mode lookup.
		if (template == null)
			return false;

		String qMode = template.getValue("Mode");

		if (!StringUtil.isNullOrEmpty(qMode)) {
			// Exact, case-sensitive matches only; "HistoryEvent" is listed on its own because
			// equals does not treat it as a variant of "History".
			if (qMode.equals("Current")
					|| qMode.equals("History")
					|| qMode.equals("HistoryEvent")
					|| qMode.equals("Statistics"))
				return true;
		}
		return false;
	}
}
