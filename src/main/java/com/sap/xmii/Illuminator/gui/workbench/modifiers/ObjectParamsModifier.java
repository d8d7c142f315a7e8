package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.mdo.utils.MDOUtilities;

/**
 * <p>
 * Checks if Object Parameters panel should be visible.
 * </p>
 *
 */
public class ObjectParamsModifier implements IStatusModifier {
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

		// The MDO type is fetched from the server only if none is cached; the result is stored for
		// later checks.
		String sClass = template.getValue("CachedMDOClass");
		if (StringUtil.isNullOrEmpty(sClass)) {
			sClass = MDOUtilities.getTypeFromServer(
					template.getValue("MDO"),
					template.getValue("Server"));
			template.setValue("CachedMDOClass", sClass);
		}

		// Only on-demand MDOs show this panel; a null type gives false.
		return "MDOOnDemandDefinition".equals(sClass);
	}
}
