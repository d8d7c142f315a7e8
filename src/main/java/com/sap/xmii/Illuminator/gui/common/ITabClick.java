/*
 * Callback that receives the tab and sub-tab indexes of a click.
 */
package com.sap.xmii.Illuminator.gui.common;

public interface ITabClick
{
	public void tabClicked(int tabIndex, int subTabIndex);
}
