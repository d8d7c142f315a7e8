/*
 * Renders a color cell by reusing one ColorButton: for a ColorButton value it copies that button's
 * color into its own foreground and background and shows the color string, and for null it shows
 * empty text.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.applet.common.ColorButton;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class WorkbenchTableRender extends ColorButton implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public WorkbenchTableRender(boolean accessible)
	{
		super(accessible);
	}


	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		ColorButton colorButton = (ColorButton)value;
		
		if(colorButton!=null)
		{
			setForeground(colorButton.getColor());
		    setBackground(colorButton.getColor());
		}

		if(colorButton==null)
			setText("");
		else
			setText(colorButton.getColorString());

		return this;
	}

}
