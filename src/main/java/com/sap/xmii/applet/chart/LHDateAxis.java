package com.sap.xmii.applet.chart;

import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Date;

/**
 * Date axis class.  Styles the axis to display
 * date specific information.
 */
public class LHDateAxis extends LHAxis {
	
	
	/**
	 * Creates the Date axis based on the information contained in the specified <code>oldAxis</code>.
	 */
	public LHDateAxis(
		ChartComponent chart,
		int nOrientation,
		LHAxis oldAxis) {
		
		super(chart, nOrientation, oldAxis);
	}
	


	/**
	 * Returns the height of the axis, which may vary based
	 * upon the display characteristics.  This is used to specify
	 * the minimum size for the axis during layout operations.
	 */
	@Override
	public int getDisplayHeight() {
		// The height is built up from the components that are shown: gap, ticks, custom label row,
		// then label rows.
		int nHeight = 4;  // vertical gap between axis line and labels

		if( isShowTicks() )
			nHeight += 12;
			
		if ( getCustomLabelColumnCount() > 0 )
			nHeight += 4 + GUIUtilities.getMaxFontHeight(getFont());
			
		if( isShowLabels() ) { 
			// With no axis points yet, the height is estimated from the chart's date format;
			// otherwise it uses the tallest label shape.
			if (axisPoints.length == 0) {
				// trim() fails if the chart's date format is null.
				String format = chart.getDateFormat().trim();
				if (format.length() > 0) {
						nHeight += 4 + GUIUtilities.getMaxFontHeight(getFont());				
				}
				
				// a space in the format means a second label row
				if (format.indexOf(" ") > -1) {
					nHeight += 4 + GUIUtilities.getMaxFontHeight(getFont());				
				}
			} else {	

				int largestShapeHeight = 0;
				for (AxisPoint pt : axisPoints) {
					// skip axis points that are not set
					if (pt != null) {
						Shape s = pt.getShape();
						int height = s.getBounds().height;
						if (height > largestShapeHeight) {
							largestShapeHeight = height;
						}
					}
				}
				nHeight += 2 + largestShapeHeight;
			}
		}
		
		return nHeight;
	}





	/**
	 * Draws the label of the specified axis point <code>pt</code> 
	 * onto the specified Graphics object <code>g</code> using the label 
	 * color and the specified rotation. Multiline labels are drawn
	 * as two rows, for example the date above the time values.
	 */
	@Override
	protected void drawAxisValue(Graphics2D g, AxisPoint pt, double labelRotation, Color penColor) {
		int iX = pt.getX();
		int iY = pt.getY();
		g.setColor(getLabelColor());

		String [] labels = pt.getMultilineFormattedValue();

		// Two rows are drawn only when the point is flagged multiline and has at least two labels;
		// otherwise only the first label is drawn.
		if (labels.length > 1 && pt.isMultiline()) {
			chart.getLogger().debug("drawing multiline " + labels + " + at " + iX + ", " + iY + " with rotation " + labelRotation);
			// Rotated labels keep their anchor. Unrotated ones are centred under the point on a
			// horizontal axis and end at the point on a vertical axis.
			if (labelRotation == 0) {
				
				if (isHorizontalAxis()) {
					iX = iX - (AppletUIUtilities.getStringWidth(getFont(), labels[0])  / 2);
				} else {
					iX = iX - AppletUIUtilities.getStringWidth(getFont(), labels[0]);				
				}
			}
			paintDiagonalText(labels[0], labels[1], g, iX, iY, labelRotation, true);
		} else {
			if (labelRotation == 0) {
				if (isHorizontalAxis()) {
					iX = iX - (AppletUIUtilities.getStringWidth(getFont(), labels[0])/2);
				} else {
					iX = iX - AppletUIUtilities.getStringWidth(getFont(), labels[0]);				
				}
			}
			
			chart.getLogger().debug("drawing " + labels[0] + " + at " + iX + ", " + iY + " with rotation " + labelRotation);
			paintDiagonalText(labels[0], g, iX, iY, labelRotation, true);
		}
		

	}
	

	/**
	 * Returns a formatted string value.  Derived classes should
	 * implement this method in order to customize the label text.
	 */
	@Override
	public String getFormattedValue(double dValue) {
		Date dateValue = new java.util.Date();
		boolean useLocalFormatting = false;
		
		// dValue holds epoch milliseconds, and the fraction is truncated by the cast.
		dateValue.setTime((long)dValue);

		String sResult = "";

		// dates and times are displayed in the same row.
		if (strDateFormat.length() > 0) {
			sResult += df.format(dateValue).trim();
			useLocalFormatting = true;
		}
			
		if (strTimeFormat.length() > 0) {
			// The space goes in only when a date part precedes the time part.
			if (!strDateFormat.equals("")) {
				sResult += " ";
			}
			sResult += tf.format(dateValue).trim();
			useLocalFormatting = true;
		}
		
		// The chart-wide date/time formatter is used only when neither a date nor a time format is
		// set on this axis.
		if (useLocalFormatting == false){
			sResult += chart.getDateTimeFormatter().format(dateValue).trim();
		}
			
		return sResult;
	}

	
}
