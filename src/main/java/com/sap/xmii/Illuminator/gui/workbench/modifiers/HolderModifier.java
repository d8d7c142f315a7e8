package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * Base modifier whose answer is always false, whatever the holder holds; subclasses override it
 * for other behaviour.
 */
public class HolderModifier implements IStatusModifier {
	/**
	 * Method that returns the tab visibility state based on the context
	 * of this modifier is used with. Override if needed.
	 * @param template This holds all attributes that are used to type check the state
	 * of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	@Override
	public boolean checkStatusModifier(ValueHolder template) {
		return false;
	}

}
