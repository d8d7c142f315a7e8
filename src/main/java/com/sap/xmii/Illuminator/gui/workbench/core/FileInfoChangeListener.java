/*
 * Declares one callback method that receives an AbstractFileInfo.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

public interface FileInfoChangeListener{
	public void hasChangeFired(AbstractFileInfo fileInfo);
}
