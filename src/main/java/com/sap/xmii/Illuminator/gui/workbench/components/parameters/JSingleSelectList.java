/*
 * A workbench list limited to one selected item; init sets single selection after the superclass
 * setup.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import javax.swing.ListSelectionModel;

public class JSingleSelectList extends WorkbenchList {
	public JSingleSelectList() {
		init();
	}

	public JSingleSelectList(Object[] list) {
		super(list);
		init();
	}

	public void init() {
		super.init();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
