/*
 * A workbench list that allows multiple interval selection and registers itself as a drop target
 * for move operations.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.ListSelectionModel;

public class JMultipleSelectList extends WorkbenchList {
    /**
     * Field initializers run before any constructor body, so every instance is registered as a
     * move-drop target, with itself as listener, before init runs.
     */
    private DropTarget thisDropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, this);

	public JMultipleSelectList() {
		init();
	}

	public JMultipleSelectList(Object[] list) {
		super(list);
		init();
	}

	public JMultipleSelectList(WorkbenchListModel list) {
		super(list);
		init();
	}

	public void init() {
		super.init();
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
}
