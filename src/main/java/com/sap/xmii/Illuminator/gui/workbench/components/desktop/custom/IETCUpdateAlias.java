package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

/**
 * Implemented by nodes that keep a map of names to alias names.
 */
public interface IETCUpdateAlias {
	/**
	 * Updates the alias stored for the given name.
	 * 
	 * @param name
	 * @param alias
	 */
	public void updateNameAliasMap(String name,String alias);
}
