/*
 * Draws an IntermediateInfo cell as a panel that fills the cell with the table's selection or
 * normal background, holding a centred check box only when the flag has a value. Its two static
 * helpers are shared with EnableCostCalculateCellRender, so both flag columns draw alike.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer showing an IntermediateInfo cell as IntermediateCellEditor does: a centred check box,
 * ticked for "true" and greyed when the flag may not be changed, or an empty cell for no value.
 */
public class IntermediateCellRender implements TableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		IntermediateInfo intermediate = (IntermediateInfo) value;
		// A null info or an empty value leaves the cell blank; any text other than "true" (case
		// ignored by Boolean.valueOf) gives an unticked box.
		if (intermediate != null && !StringUtil.isNullOrEmpty(intermediate.getValue()))
		{
			panel.add(createCheckBox(Boolean.valueOf(intermediate.getValue()).booleanValue(), intermediate.isEnable(),
					panel), fillConstraints());
		}
		return panel;
	}

	static JCheckBox createCheckBox(boolean selected, boolean enabled, JPanel panel)
	{
		JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(selected);
		// The flag is set on the button model, whose enabled state the look and feel reads to grey
		// the box.
		checkBox.getModel().setEnabled(enabled);
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		// This copies the panel's background, so callers set it on the panel before calling here.
		checkBox.setBackground(panel.getBackground());
		return checkBox;
	}

	static GridBagConstraints fillConstraints()
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		// With fill BOTH and all the width weight, the box spans the cell, so its centred
		// alignment puts the tick mid-cell.
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;
		return c;
	}
}
