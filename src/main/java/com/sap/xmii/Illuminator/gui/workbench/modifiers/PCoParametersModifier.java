package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

public class PCoParametersModifier implements IStatusModifier {
	/**
	 * <p>
	 * method that checks if the tab that houses the Parameters list should be
	 * updated when changes are made to the Query list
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

		// True for the three DB modes and the four Tag query modes; the inner parentheses do not
		// change the result since every test is joined by or.
		return StringUtil.isNullOrEmpty(qMode) ? false
				: (qMode.equals("DBQueryBuilder")
						|| qMode.equals("DBFixedQuery") || qMode
							.equals("DBCommandQuery"))
						|| qMode.equals("TagFixedQuery")
						|| qMode.equals("TagAggregateQuery")
						|| qMode.equals("TagRetrieveQuery")
						|| qMode.equals("TagStoreQuery");
	}
}
