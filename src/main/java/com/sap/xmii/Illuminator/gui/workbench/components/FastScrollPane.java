package com.sap.xmii.Illuminator.gui.workbench.components;

import javax.swing.JComponent;

/**
 * The FastScrollPane extends WorkbenchScrollPane
 * It is same as a scroll pane but the vertical scroll
 * increment is eight times the normal one
 */
public class FastScrollPane extends WorkbenchScrollPane {

	/**
	 * Multiplies the vertical unit increment by eight, so each arrow click or wheel step scrolls
	 * eight times as far.
	 */
	public FastScrollPane(JComponent comp) {
		super(comp);

		int unitIncrement = getVerticalScrollBar().getUnitIncrement() * 8;
		getVerticalScrollBar().setUnitIncrement(unitIncrement);
	}
}
