/*
 * Draws a row of lights inside one table cell, taking each light's fill, color and optional label
 * from a LightStates cell value. The constructor builds a fixed number of Light components in a
 * single-row grid, and each render call restyles them by index, so the value must not hold more
 * lights than were created. An optional delegate renderer is consulted first only to borrow its
 * colors for unselected cells. The panel reuses its lights across cells, so every call clears each
 * light's label before filling it.
 */
package com.sap.xmii.applet.grid.renderers;

import com.sap.xmii.applet.grid.LightStates;
import com.sap.xmii.applet.grid.base.types.BaseGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * returned for embedded LIGHT types
 */
public class MultiLightRenderer2 extends JPanel implements TableCellRenderer {

	public final static String LIGHT_INDICATOR = "<*>";
	public final static String OFF_LIGHT_INDICATOR = "< >";
	public final static String LEFT_LIGHT_INDICATOR = "<";
	public final static String RIGHT_LIGHT_INDICATOR = ">";
	public final static int LIGHT_INDICATOR_LENGTH = 3;
	private TableCellRenderer delegate;
	private List<Light> lights;
	/**
	 * Returned instead of the lights for cells with no light value in an EmbeddedLights grid.
	 */
	private DefaultRenderer nullRenderer = new DefaultRenderer();
	
	public MultiLightRenderer2(TableCellRenderer delegate, int numOfLights) {
		this.delegate = delegate;
		createLights(numOfLights);
	}

	private void createLights(int numLights) {
		// With zero lights no layout or list is made, and lights stays null.
		if (numLights == 0)
			return;

		
		setLayout(new GridLayout(0, numLights));
		lights = new ArrayList<Light>();
		Light l = null;
		for (int x = 0; x < numLights; x++) {
			l = new Light();
			lights.add(l);
			add(l);
		}
	}

	private void drawLights(int size) {
		if (lights == null)
			return;

		Light l = null;
		for (int x = 0; x < lights.size(); x++) {
			l = lights.get(x);
			l.setDiameter(size);
		}
	}

	public void setLightFontColor(int light, Color color) {
		Light l = lights.get(light);
		l.setFontColor(color);
	}

	public void setLightColor(int light, boolean filled, Color color) {
		Light l = lights.get(light);
		l.setColor(color);
		l.setFilled(filled);
	}

	public void setLightValue(int light, String value) {
		Light l = lights.get(light);
		l.setValue(value);
	}

	public void setLightFont(int light, Font f) {
		Light l = lights.get(light);
		l.setFont(f);
	}

	public void resetColors(int light) {
		Light l = lights.get(light);
		l.resetColor();
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		Component c = null;
		if (delegate != null)
			c = delegate.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		BaseGrid grid = (BaseGrid)table;
		LightStates state = (LightStates) value;

		Object v = null;		
		
		
		for (int x = 0; x < state.size(); x++) {
			setLightColor(x, state.isLightFilled(x), state.getLightColor(x));
			// Label text takes the table background color.
			setLightFontColor(x, table.getBackground());
			
			setLightValue(x, "");
			v = state.getLightValue(x);
			if (v != null) {
				String s = v.toString();
				// A value like "<5>" shows as 5; values without the leading marker show no
				// label on that light.
				if (s.startsWith(LEFT_LIGHT_INDICATOR)) {
					// For "<5>", the text between index 1 and the first ">" is "5".
					int lastIdx = s.indexOf(RIGHT_LIGHT_INDICATOR);
					s = s.substring(RIGHT_LIGHT_INDICATOR.length(),lastIdx);
					setLightValue(x, s);
				}
				
				setLightFont(x, table.getFont());
			}			
		}

		
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else if (c != null) {
			setForeground(c.getForeground());
			setBackground(c.getBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		// v holds the value of the last light in the loop, or null when the state has no lights.
		if (grid.getType().equals("EmbeddedLights") && v == null){
			nullRenderer.setValue("");
			return nullRenderer;
		}
		
		// Each light's diameter is the row's height.
		drawLights(table.getRowHeight(row));
		return this;
	}
	
	
}
