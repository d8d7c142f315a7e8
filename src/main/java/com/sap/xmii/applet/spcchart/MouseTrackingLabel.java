package com.sap.xmii.applet.spcchart;

import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;

/**
 *JLabel used to display information on a selected data point
 */
public class MouseTrackingLabel extends JLabel {

	private LHSPCDataItem lastItem;
	private LHSPCDataset lastDs = null;
	private SPCChartComponent chart;
	
	/**
	 * Default constructor, simply sets the preferred and maximum size
	 * @param chart SPCChartComponent containing the label, used for colors, fonts and formats
	 */
	public MouseTrackingLabel(SPCChartComponent chart) {
		super();
		this.chart = chart;
		// Width fixed at 300; height may grow to 30 for larger fonts.
		setPreferredSize(new Dimension(300, 14));
		setMaximumSize(new Dimension(300, 30));
	}
	
	public void refresh() {
		// Re-renders the last selected point, for example after format or colour changes; with no
		// selection the text is cleared.
		if (lastDs != null) {
			setPoint(lastDs, lastItem);
		}
		else {
			setText(null);
		}
	}
	
	/**
	 * Transfers all needed information from the select data point element (position, point value,
	 * upper, lower and center control lines) to the label to be viewed on the GUI.
	 * @param ds LHSPCDataset the data point belongs to
	 * @param item LHSPCDataItem which was clicked/selected on
	 */
	public void setPoint(LHSPCDataset ds, LHSPCDataItem item) {
		lastDs = ds;
		lastItem = item;
		
		//Change label's color to match upper chart's background, and compile all needed text information
		setBackground(chart.getUpperChartBackgroundColor());
		// The text takes the form "type (position) : value [attribute] <LCL : CL : UCL>", with NA
		// for any value GUIUtilities reports as not valid.
		String strMessage = "";
		try {
			NumberFormat nf = chart.getNumberFormatInstance();
			// An empty Y-axis format gives exactly two decimals; otherwise the format string is
			// applied as a DecimalFormat pattern.
			if(chart.getYAxisNumberFormat().equals("")) {
		        nf.setMinimumFractionDigits(2);
		        nf.setMaximumFractionDigits(2);
			}
		    else {
		    	nf = chart.getDecimalFormatInstance();
		    	((DecimalFormat) nf).applyPattern(chart.getYAxisNumberFormat());
		    }
			
			double dValue = item.getValue();
			strMessage = ds.getChartType() + " (" + Integer.toString(item.getPosition()) + ") : ";
			if (!GUIUtilities.isValid(dValue)) {
				strMessage += "NA";
			}
			else {
				strMessage += nf.format(dValue);
			}
			
			// The attribute part is only added when a mouse-over attribute name is set.
			if (chart.getMouseOverAttributeName().length() > 0) {
				strMessage += " [";			
				strMessage += item.getAttributeValue(chart.getMouseOverAttributeName());
				strMessage += "]";;
			}
					
			strMessage += " <";
			dValue = item.getLCL();
			if (!GUIUtilities.isValid(dValue)) {
				strMessage += "NA";
			}
			else {
				strMessage += nf.format(dValue);
			}
					
			strMessage += " : ";
			dValue = item.getCL();
			if (!GUIUtilities.isValid(dValue)) {
				strMessage += "NA";
			}
			else {			
				strMessage += nf.format(dValue);
			}
			
			strMessage += " : ";
			dValue = item.getUCL();
			if (!GUIUtilities.isValid(dValue)) {
				strMessage += "NA";
			}
			else {			
				strMessage += nf.format(dValue);
			}
			
			strMessage += ">";
		}
		catch(Exception ex) {			
			chart.getLogger().error(ex);
			strMessage = ex.getLocalizedMessage();
			
		}
		
		// Uses the X axis font and the Y axis label colour so the label matches the chart.
		Font f = chart.getXAxis().getFont();
		Color color = chart.getYAxis().getLabelColor();
		setFont(f);
		setForeground(color);
		setText(strMessage);
	}
}
