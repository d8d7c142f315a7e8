package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.mdo.utils.MDOUtilities;

public class MDODeleteQueryModifier implements IStatusModifier {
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

		// The MDO type is looked up from the server once and stored under "CachedMDOClass" so
		// later checks on the same holder reuse it.
		String sClass = template.getValue("CachedMDOClass");
		// Unlike some sibling modifiers, only null triggers a fresh lookup; a cached empty string
		// is kept.
		if (sClass == null) {
			sClass = MDOUtilities.getTypeFromServer(
					template.getValue("MDO"),
					template.getValue("Server"));
			template.setValue("CachedMDOClass", sClass);
		}

		String qMode = template.getValue("Mode");
		String mdoObjects = template.getValue("MDO");

		boolean multipleMDOsExist = false;
		// A comma in the MDO value means more than one object is selected.
		if (!StringUtil.isNullOrEmpty(mdoObjects)) {
			if (mdoObjects.contains(",")) {
				multipleMDOsExist = true;
			}
		}

		// True only for a delete mode on a single MDO whose type is "MDOPersistentDefinition".
		return StringUtil.isNullOrEmpty(qMode) ? false
				: (qMode.equals("Delete") || qMode
						.equals("AddBatchDelete"))
						&& ("MDOPersistentDefinition".equals(sClass) && !multipleMDOsExist);
	}
}
