package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.mdo.utils.MDOUtilities;

public class MDOUpdateQueryModifier implements IStatusModifier {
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

		if (template == null)
			return false;

		// The server lookup runs only when no type is cached; its result is stored back in the
		// holder.
		String sClass = template.getValue("CachedMDOClass");
		if (StringUtil.isNullOrEmpty(sClass)) {
			sClass = MDOUtilities.getTypeFromServer(
					template.getValue("MDO"),
					template.getValue("Server"));
			template.setValue("CachedMDOClass", sClass);
		}

		String qMode = template.getValue("Mode");
		String mdoObjects = template.getValue("MDO");

		// A comma in the MDO value marks several selected objects.
		boolean multipleMDOsExist = false;
		if (!StringUtil.isNullOrEmpty(mdoObjects)) {
			if (mdoObjects.contains(",")) {
				multipleMDOsExist = true;
			}
		}

		// True only for an update mode on a single MDO of type "MDOPersistentDefinition".
		return StringUtil.isNullOrEmpty(qMode) ? false
				: (qMode.equals("Update") || qMode
						.equals("AddBatchUpdate"))
						&& ("MDOPersistentDefinition".equals(sClass) && !multipleMDOsExist);
	}
}
