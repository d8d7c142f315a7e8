package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer showing an EnableCostCalculateInfo cell as EnableCostCalculateCellEditor does: a
 * centred check box, ticked for "true", only when the flag may be changed.
 */
public class EnableCostCalculateCellRender implements TableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		EnableCostCalculateInfo enableCost = (EnableCostCalculateInfo) value;
		if (enableCost != null && enableCost.isEnable())
		{
			boolean selected = !StringUtil.isEmpty(enableCost.getValue()) && Boolean.valueOf(enableCost.getValue()).booleanValue();
			panel.add(IntermediateCellRender.createCheckBox(selected, true, panel), IntermediateCellRender.fillConstraints());
		}
		return panel;
	}
}
