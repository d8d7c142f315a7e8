/*
 * Combo box kept narrow for short numbers: at least 36 by 23 pixels, with a preferred size of 40
 * by 23.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;

import java.awt.Dimension;

public class SmallNumberComboBox extends WorkbenchComboBox
{
	public static final Dimension MIN_DIMENSIONS = new Dimension(36,23);
	public static final Dimension DEFAULT_DIMENSIONS = new Dimension(40,23);
	
	public SmallNumberComboBox()
	{
		super();
		setMinimumSize(MIN_DIMENSIONS);
		setPreferredSize(DEFAULT_DIMENSIONS);

	}

}
