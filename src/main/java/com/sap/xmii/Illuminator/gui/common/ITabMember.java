/*
 * Declares how a tab member answers activation requests, activates, and shows or reports its
 * visibility.
 */
package com.sap.xmii.Illuminator.gui.common;

public interface ITabMember
{
	public boolean requestActivation();
	public void activate();
	public void setVisible(boolean flag);
	public boolean isVisible();
	
	
}
