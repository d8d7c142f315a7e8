package com.sap.xmii.Illuminator.gui.workbench.modifiers;

import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * Each implementation decides from the values in the holder whether its tab is modified; all shown
 * ones return false for a null holder except the base that ignores it.
 */
public interface IStatusModifier {

	/**
	 * method that returns the tab visibility state based on the context
	 * of this modifier is used with.
	 * @param template This holds all attributes that are used to type check the state
	 * of the element that this modifier acts upon.
	 * @return a boolean indicating whether the tab should be modified or not.
	 */
	public boolean checkStatusModifier(ValueHolder template);
}
