package com.sap.xmii.applet.spcchart;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Transforms data values to pixel locations within a chart area and back.
 */
public class LHSPCTransformer {
	
	private double dMinX;
	private double dMaxX;
	private double dSpanX;
	private double dMinY;
	private double dMaxY;
	private double dSpanY;

	private Rectangle r; // available area
	private LHSPCChartArea chartArea;

/** 
 * Creates a transformer for the given chart area.
 */
public LHSPCTransformer(SPCChartComponent spcchart, LHSPCChartArea area) {
	
	chartArea = area;
}

/** 
 * Stores the value ranges of both axes and takes the current chart bounds
 * as the available area.
 */
public void calculateScaling(double dMinX, double dMaxX, double dMinY, double dMaxY) {
	this.dMinX = dMinX;
	this.dMaxX = dMaxX;
	this.dSpanX = dMaxX - dMinX;
	this.dMinY = dMinY;
	this.dMaxY = dMaxY;
	this.dSpanY = dMaxY - dMinY;

	// The chart bounds are copied at scaling time, so later bound changes only take effect after
	// calling this again.
	r = new Rectangle(chartArea.getChartBounds());

}

/** 
 * Converts a data point value to the appropriate coordinates.  
 * This is the primary function for transforming values.  
 * Two arguments are passed in:  
 * dXValue - the x-axis value.  
 * dYValue - y-axis value.  
 * This function returns an x,y position for plotting the data point.  
 */
public Point transform(double dXValue, double dYValue) {
	
	// Offset within the area, not an absolute pixel: with width 200, range 0..50 and x 25, the
	// result is 100. A zero span divides by zero.
	double dXLoc = r.width * (dXValue - dMinX) / dSpanX;
	double dYLoc = r.height * (dYValue - dMinY) / dSpanY;
	int xLoc = (int) dXLoc;
	int yLoc = (int) dYLoc;

	// Results are clamped to 0..height and 0..width, so out-of-range values pin to the edge.
	if (yLoc < 0) {
		yLoc = 0;
	}
	
	if (yLoc > r.height) {
		yLoc = r.height;
	}

	if (xLoc < 0) {
		xLoc = 0;
	}

	if (xLoc > r.width) {
		xLoc = r.width;
	}

	return new Point (xLoc, yLoc);
}

/** 
 * 
 * Returns the X Axis minimum value.
 */
public double getMinX() {
	return dMinX;
}

/** 
 * 
 * Returns the X Axis maximum value.
 */
public double getMaxX() {
	return dMaxX;
}

/** 
 * 
 * Returns the X Axis span.
 */
public double getSpanX() {
	return dSpanX;
}

/** 
 * 
 * Returns the Y Axis minimum value.
 */
public double getMinY() {
	return dMinY;
}

/** 
 * 
 * Returns the Y Axis maximum value.
 */
public double getMaxY() {
	return dMaxY;
}

/** 
 * 
 * Returns the Y Axis span.
 */
public double getSpanY() {
	return dSpanY;
}

/** 
 * 
 * Transforms a data point value to X location.
 */
public int transformX(double dXValue) {
	double dXLoc = r.width * (dXValue - dMinX) / dSpanX;
	int xLoc = (int) dXLoc;

	if (xLoc < 0) {
		xLoc = 0;
	}

	if (xLoc > r.width) {
		xLoc = r.width;
	}

	return xLoc;
}

/** 
 * 
 * Transforms a data point value to Y location.
 */
public int transformY(double dYValue) {
	double dYLoc = r.height * (dYValue - dMinY) / dSpanY;
	int yLoc = (int) dYLoc;

	if (yLoc < 0) {
		yLoc = 0;
	}
	
	if (yLoc > r.height) {
		yLoc = r.height;
	}

	return yLoc;
}

/** 
 * 
 * Transforms a data point value to a pixel height, using a 0 baseline.
 * Negative values give a negative height, limited to the area height.
 */
public int transformYHeight(double dYValue) {

	// Scales from zero rather than dMinY: height 100, span 20 and value 5 give 25 pixels; value -5
	// gives -25.
	double dYLoc = r.height * dYValue / dSpanY;
	
	int yLoc = (int) dYLoc;

	if (dYValue < 0) {

		if (yLoc > 0) {
			yLoc = 0;
		}

		if (yLoc < -1 * r.height) {
			yLoc = -1 * r.height;
		}
	
	} else {

		if (yLoc < 0) {
			yLoc = 0;
		}
	
		if (yLoc > r.height) {
			yLoc = r.height;
		}
		
	}

	return yLoc;

}

/** 
 * 
 * Transforms a data point value to Y location, but offers control over
 * the value range to use.  
 */
public int transform(double dValue, double dMin, double dMax) {
	
	// Uses the caller's range instead of the stored Y range; dMin equal to dMax divides by zero.
	double dYLoc = r.height * (dValue - dMin) / (dMax - dMin);
	
	int yLoc = (int) dYLoc;

	if (yLoc < 0) {
		yLoc = 0;
	}

	if (yLoc > r.height) {
		yLoc = r.height;
	}

	return yLoc;
}

/** 
 * 
 * Transforms a data point value to a percentage of the Y range, limited to 0-100.
 */
public double transformRawY(double dYValue) {

	// Percentage of the Y range: range 10..30 and value 25 give 75.
	double dYLoc = 100 * (dYValue - dMinY) / dSpanY;

	if (dYLoc < 0) {
		dYLoc = 0;
		}

	if (dYLoc > 100) {
		dYLoc = 100;
	}

	return dYLoc;
}

/** 
 * 
 * Calculates the x-axis value corresponding to the pixel location in the
 * x-axis.
 */
public double xValueAt(int xLoc) {
	
	// Inverse of transformX, but measured from r.x over width - 1: x = r.x gives dMinX, x = r.x +
	// width - 1 gives dMaxX.
	double dPct = ((double) xLoc - (double) r.x) /((double)( r.width - 1));
	
	return dMinX + dPct * dSpanX;

}

/** 
 * 
 * Calculates the y-axis value corresponding to the pixel location in the
 * y-axis.
 */
public double yValueAt(int yLoc) {

	// Pixel rows grow downward, so the bottom row r.y + height - 1 maps to dMinY and row r.y maps
	// to dMaxY.
	double dTop = (double) r.y + (double)r.height - 1;
	double dPct = (dTop - (double) yLoc) /((double)( r.height - 1));

	return dMinY + dPct * dSpanY;

}


}
