/*
 * Row-header table variant for a cascade value-help table model. The constructor hands the model
 * to RowHeaderTable, and both factory methods build a CascadeValueHelpTable instead of a plain
 * JTable.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.CascadeValueHelpPanel;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CascadeValuleHelpRowHeaderTable extends  RowHeaderTable {

	private static final long serialVersionUID = 1L;

	public CascadeValuleHelpRowHeaderTable(final CascadeValueHelpPanel.CascadeValueHelpTableModel tm){
		super(tm);
	}
	
	protected JTable createMainTable(final TableModel model) {
		return new CascadeValueHelpTable(model);
	}
	
	/**
	 * The column model and the row-header flag go to the CascadeValueHelpTable constructor
	 * unchanged.
	 */
	protected JTable createMainTable(final TableModel model, final TableColumnModel colModel, final boolean hasRowHeader) {
		return new CascadeValueHelpTable(model, colModel, hasRowHeader);
	}
}
