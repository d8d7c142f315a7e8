/*
 * Renders table cells as plain text, coloring a first-column cell blue when its text contains an
 * arithmetic operator or parenthesis; every other cell uses the look-and-feel table foreground.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class PICAnalysisTableCellRenderer extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component comp = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		String text = ((DefaultTableCellRenderer) comp).getText();
		// The foreground is reset explicitly because DefaultTableCellRenderer reuses one component
		// for every cell, so a blue color would otherwise carry over.
		if(0 == column && isExpression(text)){
			comp.setForeground(Color.blue);
		}
		else {
			comp.setForeground(UIManager.getColor("Table.foreground"));
		}

		return comp;
	}

	private boolean isExpression(String text)
	{
		boolean isEx = false;
		if(null==text) 
			return false;
		
		// Existing semicolons are removed first, so any ';' left afterwards comes from an
		// operator. For example, "a+b" becomes "a;b" (expression), while "a;b" becomes "ab" (not).
		text = text.replaceAll(";", "");
		// The character class also contains '|', so that character counts as an operator too.
		text = text.replaceAll("[\\*|/|%|(|)|\\-|\\+]",";");
		if(text.contains(";")){
			isEx = true;
		}
		return isEx;		
	}

}
