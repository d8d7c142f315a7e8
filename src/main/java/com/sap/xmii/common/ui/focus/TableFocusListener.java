package com.sap.xmii.common.ui.focus;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * This class is implementing the FocusListener interface. An instance of this class is added as focuslistener to a JTable.
 * For showing the focus it replaces the border of the table, or of its header if the table has no rows,
 * with a dashed focus border.
 * 
 *
 */
public class TableFocusListener implements FocusListener {

	//original border
	private Border tableHeaderBorder = null;
	private Border tableBorder = null;


	/**
	 * the constructor initalizes the border
	 *
	 * @param focusTable
	 */
	public TableFocusListener(JTable focusTable) {
		// Both borders are captured at construction. The table must already have a header, or this
		// throws NullPointerException.
		tableHeaderBorder = focusTable.getTableHeader().getBorder();
		tableBorder = focusTable.getBorder();
	}

	/**
	 * @param e from the component to show the focus is a table
	 */
	public void focusGained(FocusEvent e) {
		JComponent comp = (JComponent) e.getSource();
		try {
			JTable table = (JTable)comp;
			// An empty table shows its focus border on the header, because the body has no rows to
			// frame.
			if(table.getModel().getRowCount() == 0){
				table.getTableHeader().setBorder(FocusUtils.smallFocusedBorder);
			}else{
			table.setBorder(FocusUtils.smallFocusedBorder);
			}
		} catch (RuntimeException e1) { }
	}

	/**
	 * @param e set the old border
	 */
	public void focusLost(FocusEvent e) {
		JComponent comp = (JComponent) e.getSource();
		// The same row count check as focusGained decides which border to restore. If the row
		// count changed while focused, the other component's border is reset.
		JTable table = (JTable)comp; 
		if(table.getModel().getRowCount()==0){		
			// there is no row and so you have to take the heade of a table
			comp = table.getTableHeader();
			try {
				comp.setBorder(tableHeaderBorder);
			} catch (RuntimeException e1) {
				ConsoleLogger.error(e1);
			}
		} else{
		//there is at least one row
		comp = table;
		try {
			comp.setBorder(tableBorder);
		} catch (RuntimeException e1) {
			ConsoleLogger.error(e1);
		}
		}
	}
}
