/*
 * Holds a color together with the table, row and column it belongs to; row and column start at -1
 * and the table and color at null until their setters fill them.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import java.awt.Color;

import javax.swing.JTable;

public class ColorInfo {
	private JTable parentTable = null;
	private Color color = null;

	private int row = -1;
	private int column = -1;


	public Color getColor() {
		return color;
	}

	public int getColumn() {
		return column;
	}

	public JTable getParentTable() {
		return parentTable;
	}

	public int getRow() {
		return row;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setParentTable(JTable table) {
		parentTable = table;
	}

	public void setRow(int row) {
		this.row = row;
	}

}
