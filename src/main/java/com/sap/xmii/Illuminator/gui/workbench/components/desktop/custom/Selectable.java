package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

/**
 * Selectable identifies components that can select one or more items out of
 * a list.
 * 
 */
public interface Selectable {

	/**
	 * Returns one selected item, for components that select from a list.
	 */
	public Object getSelectedItem();

	public Object[] getSelectedItems();
}
