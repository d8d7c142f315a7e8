/*
 * Legend entry that can append a limit value to its label, which the SPC legend uses to show
 * control and specification limit values.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.legend.LegendItem;

import java.awt.Color;

public class SPCLegendItem extends LegendItem {
	
	private String controlLimitValue = null;
	
	public SPCLegendItem(Color color,String tag,String description, int markerStyle, Object value) {
		super(color,tag,description,markerStyle,value);
		controlLimitValue = null;
	}
	
	public SPCLegendItem(Color color,String tag,String description, int markerStyle, Object value, String controlLimitValue) {
		super(color,tag,description,markerStyle,value);
		this.controlLimitValue = controlLimitValue;
	}

	public String getControlLimitValue() {
		return controlLimitValue;
	}

	public void setControlLimitValue(String controlLimitValue) {
		this.controlLimitValue = controlLimitValue;
	}

	/**
	 * With a limit value set, the text is the value plus that limit in parentheses, e.g. UCL with
	 * "10,12" gives "UCL (10,12)"; otherwise the base text is used.
	 */
	public String getText() {
		if (controlLimitValue == null) {
			return super.getText();
		}
		else {
			return super.getValue() + " (" + controlLimitValue + ")";
		}
	}
	
	
}
