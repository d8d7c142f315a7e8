package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table that can show its first column
 * separately from the regular table as a "Row Header". In
 * regular usage this is an additional column on the left side of the table.
 * The row header column does not scroll horizontally
 * with the table. It always stays in place.
 */
public class RowHeaderTable extends JPanel {
	
	private JTable mainTable = null;
	/**
	 * Builds either a regular table or a table with a separate row header column,
	 * depending on whether the host connection is accessible. If the row header
	 * label is more than 7 chars, the column is widened.
	 *
	 * @param model The model to use for the main table.
	 */
	public RowHeaderTable(TableModel model)
	{
		// Every constructor funnels through setModel, so mainTable is never null once construction
		// finishes.
		setModel(model);
	}

	public RowHeaderTable()
	{
		setModel(new DefaultTableModel());
	}

	/**
	 * Call this method to get the table itself.
	 * @return The table that is backing this panel.
	 */
	public JTable getTable()
	{
		return mainTable;
	}

	/**
	 * Enables/disables the table.
	 */
	public void setEnabled(boolean val) {
		super.setEnabled(val);
		mainTable.setEnabled(val);
	}

	protected JTable createMainTable(TableModel model){
		return new WorkbenchTable(model);
	}

	protected JTable createMainTable(TableModel model, TableColumnModel colModel, boolean hasRowHeader){
		return new WorkbenchTable(model, colModel, hasRowHeader);
	}

	/**
	 * Builds either a regular table or a table with a separate row header column,
	 * depending on whether the host connection is accessible. If the row header
	 * label is more than 7 chars, the column is widened.
	 *
	 * @param model The model to use for the main table.
	 */
	public void setModel(TableModel model) 
	{
		// setModel can be called again; clearing first keeps a second scroll pane from being
		// stacked in the panel.
		this.removeAll();
		
		// When the host is accessible the table is plain and the first model column scrolls with
		// the rest.
		if (HostConnection.isAccessible())
		{
				mainTable = createMainTable(model);
				mainTable.createDefaultColumnsFromModel();
				mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				JScrollPane pane = new WorkbenchScrollPane(mainTable);
									
				this.setLayout(new GridBagLayout());
				
				GridBagConstraints c = new GridBagConstraints();
				c.insets = ActionUtilities.standardSquareInsets;
				c.weightx = 1.0;
				c.weighty = 1.0;
				c.fill = GridBagConstraints.BOTH;
			
				this.add(pane,c);
				
				// Column order is fixed so model indexes and view indexes stay the same.
				mainTable.getTableHeader().setReorderingAllowed(false);
		}
		else{		
			// The main table skips the first column; it is shown as the row header.
			TableColumnModel colModel = new DefaultTableColumnModel(){
				// Per-model flag: only the first column added is dropped, later ones all reach the
				// main table at least 125 wide.
				boolean first = true;
				public void addColumn(TableColumn tc){
					if (first)
					{
						first = false;	
					}
					else{
						tc.setMinWidth(125);;				
						super.addColumn(tc);	
					}			
				}
			};

			// Only keep the first column.
			// Set the width of the column to the max width of the label.
			TableColumnModel rowHeaderModel = new DefaultTableColumnModel(){
				// Later columns are ignored, so this model holds at most one column.
				boolean first = true;
				public void addColumn(TableColumn tc){
					if (first)
					{
						String headerVal = String.valueOf(tc.getHeaderValue());
						if(headerVal != null && headerVal.length() > 7)
						{
							int preferredWidth = tc.getPreferredWidth();
							// Each char over 7 adds 5 pixels; a 10-char label with preferred width
							// 75 gets a max width of 75 + 3*5 = 90.
							int overChars = (headerVal.length() - 7);
							tc.setMaxWidth(preferredWidth+(overChars*5));
						}
						else {
							tc.setMaxWidth(tc.getPreferredWidth());
						}
						super.addColumn(tc);	
						first = false;
					}								
				}
			};
			
			mainTable = createMainTable(model, colModel, true);
			// Both tables share one model, so edits show in the header column and in the main
			// table alike.
			JTable headerColumn = new JTable(model,rowHeaderModel);
			
			// Columns are built only after both column models are in place, which is when the
			// first-column filters run.
			mainTable.createDefaultColumnsFromModel();
			headerColumn.createDefaultColumnsFromModel(); 
			
			// Redirect the focus from the header column to the main table.
			headerColumn.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e){
					if (!HostConnection.isAccessible())
						mainTable.grabFocus();
				}
				public void focusLost(FocusEvent e){
			
				}
			});
			
			// Setup the row header col table
			mainTable.setSelectionModel(headerColumn.getSelectionModel());
				
			headerColumn.setBackground(Color.lightGray);

			// This branch only runs when the host is not accessible, so the else side is the one
			// that applies.
			if (HostConnection.isAccessible())
			{
				headerColumn.setColumnSelectionAllowed(true);
				headerColumn.setCellSelectionEnabled(true);
			}
			else{
				headerColumn.setColumnSelectionAllowed(false);
				headerColumn.setCellSelectionEnabled(false);
			}
				
			// Hold the header table in a viewport sized to the header table's maximum size.
			JViewport jv = new JViewport();
			jv.setView(headerColumn);
			// The viewport width follows the header table's maximum size, which in turn follows
			// the max width set above.
			jv.setPreferredSize(headerColumn.getMaximumSize());
			mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			// The row header and its corner are added to the scroll pane separately.
			JScrollPane pane = new WorkbenchScrollPane(mainTable);
			
			pane.setRowHeader(jv);
			// The header column's own table header fills the top-left corner so its label lines up
			// with the main header.
			pane.setCorner("UPPER_LEFT_CORNER", headerColumn.getTableHeader());
									
			this.setLayout(new GridBagLayout());
			
			GridBagConstraints c = new GridBagConstraints();
			c.insets = ActionUtilities.standardSquareInsets;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
		
			this.add(pane,c);
			
			mainTable.getTableHeader().setReorderingAllowed(false);
			// The mode set before the scroll pane is built is replaced here; only the last column
			// absorbs width changes.
			mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			
		}
	}

	public TableModel getModel()
	{
		return mainTable.getModel();
	}
}
