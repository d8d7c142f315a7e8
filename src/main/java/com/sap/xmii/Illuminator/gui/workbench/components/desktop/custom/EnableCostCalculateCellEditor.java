/*
 * Table cell editor that shows a centered checkbox for an enabled EnableCostCalculateInfo cell and
 * writes each click straight into column 5 of the table as the text "true" or "false". A null or
 * disabled value gets an empty panel. getCellEditorValue wraps the last built checkbox's state in
 * a new EnableCostCalculateInfo.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.table.AbstractCellEditor;
import com.sap.lhcommon.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class EnableCostCalculateCellEditor extends AbstractCellEditor implements TableCellEditor
{

	/**
	 * The last checkbox built by getTableCellEditorComponent; it stays null until an enabled cell
	 * is edited.
	 */
	private JCheckBox checkbox = null;

	private ArrayList listeners = new ArrayList();

	/**
	 * Table from the last edit call, which the action listener writes into.
	 */
	private JTable parentTable = null;

	public Component getTableCellEditorComponent(final JTable table, final Object value,
												 final boolean isSelected, final int row, final int column)
	{
		this.parentTable = table;
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;

		EnableCostCalculateInfo enableCostSet = (EnableCostCalculateInfo) value;
		if (enableCostSet != null && enableCostSet.isEnable())
		{
			JCheckBox checkBox = new JCheckBox();
			// An empty value defaults to "false" and is stored back into the cell's object, so
			// Boolean.valueOf reads a set value.
			if (StringUtil.isEmpty(enableCostSet.getValue()))
			{
				enableCostSet.setValue(String.valueOf(false));
			}
			checkBox.setSelected(Boolean.valueOf(enableCostSet.getValue()));
			checkBox.getModel().setEnabled(enableCostSet.isEnable());
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			// the row index is kept in the name for the action listener
			checkBox.setName(String.valueOf(row));

			checkBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					JCheckBox checkBox = (JCheckBox) event.getSource();
					boolean isSelected = checkBox.getModel().isSelected();

					// The row comes from the checkbox name set above, so name "3" writes to row 3,
					// column 5.
					Integer rowNum = new Integer(checkBox.getName());
					parentTable.setValueAt(String.valueOf(isSelected), rowNum, 5);
					checkBox.repaint();
				}
			});

			panel.add(checkBox, c);
			this.checkbox = checkBox;
		}
		return panel;
	}

	public Object getCellEditorValue()
	{
		if (this.checkbox == null)
		{
			// With no checkbox built, the result is an empty, enabled value.
			return new EnableCostCalculateInfo("", true);
		}
		else
		{
			return new EnableCostCalculateInfo(String.valueOf(this.checkbox.getModel().isSelected()),
					this.checkbox.getModel().isEnabled());
		}
	}


	/**
	 * Editing always stops at once, with no validation. The checkbox has already written the cell,
	 * so registered listeners are told the edit was cancelled, which only removes the editor.
	 */
	public boolean stopCellEditing()
	{
		ChangeEvent event = new ChangeEvent(this);
		for (Object l : new ArrayList(listeners))
		{
			((CellEditorListener) l).editingCanceled(event);
		}
		return true;
	}

	public boolean isCellEditable(EventObject anEvent)
	{
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		if (listeners == null)
		{
			listeners = new ArrayList();
		}
		// A listener is added only while the list is empty, so at most one is kept and later ones
		// are ignored.
		if (listeners.size() == 0 && !listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		if (listeners == null)
		{
			listeners = new ArrayList();
		}
		if (listeners.contains(l))
		{
			listeners.remove(l);
		}
	}
}
