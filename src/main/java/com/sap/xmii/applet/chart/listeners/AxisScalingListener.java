/*
 * Callback pair that reports a new axis minimum or maximum value.
 */
package com.sap.xmii.applet.chart.listeners;

public interface AxisScalingListener {
	
	public void axisMinChange(double newMin);
	
	public void axisMaxChange(double newMax);
	
}
