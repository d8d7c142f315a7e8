/*
 * Edits an IntermediateInfo cell as a centred checkbox. The checkbox is shown only when the cell
 * has a value, and is enabled or disabled as the value says. A click writes "true" or "false"
 * straight into column 4 of that row through the table. stopCellEditing then reports a cancel,
 * which only removes the editor.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.table.AbstractCellEditor;
import com.sap.lhcommon.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class IntermediateCellEditor extends AbstractCellEditor implements
		TableCellEditor, PropertyChangeListener {
	/**
	 * The checkbox from the last call that built one; null until a cell with a value has been
	 * edited.
	 */
	private JCheckBox checkbox = null;

	private ArrayList listeners = new ArrayList();
	
	/**
	 * Kept so the click handler can write into the table that opened the editor.
	 */
	private JTable parentTable = null;

	/**
	 * Builds a panel with a check box for the intermediate value of the cell.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		parentTable = table;
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;

		IntermediateInfo intermediateSet = (IntermediateInfo) value;
		// A null value or an empty value gives an empty panel with no checkbox.
		if (intermediateSet != null
				&& !StringUtil.isNullOrEmpty(intermediateSet.getValue())) {
			JCheckBox checkBox = new JCheckBox();
			// Boolean.valueOf selects the box only for "true" in any letter case; any other text
			// leaves it clear.
			checkBox.setSelected((Boolean.valueOf(intermediateSet.getValue())).booleanValue());
			checkBox.getModel().setEnabled(intermediateSet.isEnable());
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			// The row index is kept in the component name so the click handler can find its row,
			// for example "3" for row 3.
			checkBox.setName(String.valueOf(row));
			
			checkBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					JCheckBox checkBox = (JCheckBox)e.getSource();
					boolean isSelected = checkBox.getModel().isSelected();
					
					Integer rowNum = new Integer(checkBox.getName());
					
					// Set Intermediate Value in 4th column
					parentTable.setValueAt(String.valueOf(isSelected), rowNum, 4);
					
					checkBox.repaint();
				}
				
			});
			panel.add(checkBox, c);
			this.checkbox = checkBox;
		}
		return panel;

	}

	/**
	 * With no checkbox built yet, an empty, enabled value is returned.
	 */
	public Object getCellEditorValue() {
		if (checkbox == null) {
			return new IntermediateInfo("", true);
		}
		return new IntermediateInfo(String.valueOf(checkbox.getModel()
				.isSelected()), checkbox.getModel().isEnabled());
	}

	/**
	 * The check box has already written the cell, so registered listeners are told the edit was
	 * cancelled, which only removes the editor.
	 */
	public boolean stopCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		// Iterates over a copy so a listener that removes itself during the call does not disturb
		// the loop.
		Object[] copy = listeners.toArray();
		for (int i = 0; i < copy.length; i++) {
			((CellEditorListener) copy[i]).editingCanceled(event);
		}
		return true;
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	/*
	 * A cell is always selectable because checkBoxes interact with a single
	 * click and there is no editing as such.
	 */
	public boolean shouldSelectCell(java.util.EventObject anEvent) {
		return true;
	}

	public void addCellEditorListener(CellEditorListener l) {
		if (listeners == null)
			listeners = new ArrayList();
		// A listener is added only while the list is empty, so at most one is held and later ones
		// are ignored.
		if (listeners.size() == 0 && !listeners.contains(l))
			listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		if (listeners == null)
			listeners = new ArrayList();
		if (listeners.contains(l))
			listeners.remove(l);
	}

	/**
	 * Property changes are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	}

}
