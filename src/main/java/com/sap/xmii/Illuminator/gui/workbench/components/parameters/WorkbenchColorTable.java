package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.xacute.editors.shared.components.WorkbenchTableModel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Extends JTable in order to provide Table specific customizations.
 * 
 * 
 */
public class WorkbenchColorTable extends JTable implements FocusListener {

	private static final long serialVersionUID = 1L;

	public WorkbenchColorTable() {
		super();
	}

	public WorkbenchColorTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public WorkbenchColorTable(TableModel parameterTableModel) {
		super(parameterTableModel);
	}
	
	/**
	 * Provides a hook to the table model.
	 * Wrapping of the model is done so we can have a proper or convenient means
	 * of accessing methods specific to the illuminator.
	 * 
	 * @return the table model, or null if it is not a WorkbenchTableModel
	 */
	public WorkbenchTableModel getWorkbenchTableModel() {
		// Returns null for a plain model, so callers must check.
		TableModel model = this.getModel();
		if (model instanceof WorkbenchTableModel) {
			return (WorkbenchTableModel)model;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// focus gets lost when a window is deactivated so stop editing for
		// record edit so that its popup closes before window deactivates.
		if (super.getCellEditor() != null) {
			super.getCellEditor().cancelCellEditing();
		}
	}
}
