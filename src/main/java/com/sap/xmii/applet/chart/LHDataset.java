package com.sap.xmii.applet.chart;

import java.awt.Color;

/**
 * Holds one pen's data values with its datalink and axis-label arrays, plus the range, scaling and
 * display settings used to draw it.
 */
public class LHDataset {
	private String strTagName;
	private String strTagDescription;

	private double dEffectiveMinRange;
	private double dEffectiveMaxRange;

	private double dMinRange;
	private double dMaxRange;

	private double dMetadataMinRange;
	private double dMetadataMaxRange;

	/**
	 * Min starts at the largest double and max at the most negative one, so the first appended
	 * value replaces both; rescale treats this pair as "no data yet".
	 */
	private double dMinDataValue     = Double.MAX_VALUE;
	private double dMaxDataValue     = -Double.MAX_VALUE;

	private boolean bAutoScale;
	private boolean bUseServerScaling;
	private boolean bZeroBasedScale;

	private int nDataType;
	private int nSQLDataType;

	private int nDatapoints;
	/**
	 * nArraySize is set only by setArraySize and sizes the datalink rows, so call setArraySize
	 * before setDatalinkArraySize.
	 */
	public  int     nArraySize;
	public  double[] dValues;
	
	private int nDatalinkArraySize;
	private String[][] strDatalinkValues = new String[0][0];

	private String[] strAxisLabelValues = new String[0];

	private String strPenType;
	private int    nPenType;
	private int    nMarkerStyle;
	private Color  colorPen;

	private int nDecimals = 2;

	private Color violationMarkerColor;

	public LHDataset() {
		this.setTagName( null );
		this.setTagDescription( "" );
	}
	
	
	/**
	 * Sets the color of the pen
	 */
	public void setPenColor(Color newVal) {
		colorPen = newVal;
	}
	
	
	/**
	 * Retrieves the color of the pen
	 */
	public Color getPenColor() {
		return colorPen;
	}
	
	
	/**
	 * Retrieves the display type (bar, scatter, etc.) of the pen
	 */
	public String getPenType() {
		return strPenType;
	}


	/**
	 * Sets the display type (bar, scatter, etc.) of the pen
	 */
	public void setPenType(String newVal) {
		strPenType = newVal;
    }
	
	/**
	 * Retrieves the display type (bar, scatter, etc.) of the pen
	 */
	public int getEnumeratedPenType() {
			return nPenType;
	}
	
	
	/**
	 * Sets the display type (bar, scatter, etc.) of the pen
	 */
	public void setEnumeratedPenType(int newVal) {
		nPenType = newVal;
	}
	
	/**
	 * gets the marker style of the pen 
	 */
	
	public int getPenMarkerStyle() {
		return nMarkerStyle;
	}
	
	/**
	 * sets the marker style of the pen 
	 */
		
	public void setPenMarkerStyle(int newVal) {
		nMarkerStyle = newVal;
	}
	
	
	/**
	 * Retrieves the tag name
	 */
	public String getTagName() {
		return strTagName;
	}
	
	
	/**
	 * Sets the tag name
	 */
	public void setTagName(String newVal) {
		strTagName = newVal;
	}

	
	/**
	 * Retrieves the tag descripiton
	 */
	public String getTagDescription() {
		return strTagDescription;
	}
	
	
	/**
	 * Sets the tag descripiton
	 */
	public void setTagDescription(String newVal) {
		strTagDescription = newVal;
	}

	
	/**
	 * Sets the datalink value at the specified position <code>nLinkIndex</code>,
	 * that matched the dataset index <code>nIndex</code>, to the specified
	 * value.
	 */
	public void setDatalinkValue(int nIndex, int nLinkIndex, String strValue) {
		// Both indexes are 1-based; out-of-range calls are ignored, not thrown. Index 1 with link
		// 1 writes strDatalinkValues[0][0].
		if( (nIndex > 0) && (nIndex <= nArraySize) ) {
			if( (nLinkIndex > 0) && (nLinkIndex <= nDatalinkArraySize) ) {
				strDatalinkValues[nIndex - 1][nLinkIndex - 1] = new String(strValue);
			}
		}
	}

	
	/**
	 * Returns the datalink value at the specified array position <code>nIndex</code>.
	 * The value returned is a String value that should be formatted by the caller.
	 */
	public String getDatalinkValue(int nIndex, int nLinkIndex) {
		// The row check uses dValues.length and the datalink row count, while the setter uses
		// nArraySize. The two agree only when dValues was sized through setArraySize.
		if( (dValues == null) || !((nIndex > 0) && (nIndex <= dValues.length)) || (nIndex > strDatalinkValues.length) ) 
			return "";
		
		if( (nLinkIndex > 0) && (nLinkIndex <= nDatalinkArraySize) ) {
			String s = strDatalinkValues[nIndex - 1][nLinkIndex - 1];
			
			// Slots never set stay null, and callers get "" instead.
			if( s == null )
				return "";
			else
				return s;
		}
			
		return "";
	}

	
	/**
	 * Sets the size of the datalink value array to the specified
	 * number of elements.
	 */
	public void setDatalinkArraySize(int nValues) {
		strDatalinkValues  = null;
		// Rebuilding discards every stored datalink value. The rows come from the current
		// nArraySize, so with nArraySize 0 the array has no rows at all.
		strDatalinkValues  = new String[nArraySize][nValues];
		for(int i=0; i < nArraySize; i++)
			for(int j=0; j < nValues; j++)
				strDatalinkValues[i][j] = null;
		
		nDatalinkArraySize = nValues;
	}

	
	/**
	 * Queries the array size of the datalink value array.
	 */
	public int getDatalinkArraySize() {
		// This returns the row count (data points), not the nValues per row that
		// setDatalinkArraySize took.
		return strDatalinkValues.length;
	}
	

	/**
	 * Sets the axis label value at the specified position <code>nIndex</code>,
	 * to the specified value.
	 */
	public void setAxisLabelValue(int nIndex, String strValue) {
		if( (nIndex > 0) && (nIndex <= strAxisLabelValues.length) ) {
			strAxisLabelValues[nIndex - 1] = new String(strValue);
		}
	}

	
	/**
	 * Returns the axis label value at the specified array position <code>nIndex</code>.
	 */
	public String getAxisLabelValue(int nIndex) {
		// The index is 1-based. A missing or null label falls back to the index itself, so
		// position 3 shows "3".
		if( (nIndex > 0) && (nIndex <= strAxisLabelValues.length) ) {
			if (strAxisLabelValues[nIndex-1] != null) {
				return strAxisLabelValues[nIndex - 1].trim();
			} else
				return Integer.toString(nIndex);
		} else {
			return Integer.toString(nIndex);
		}
	}

	
	/**
	 * Sets the size of the axis label value array to the specified
	 * number of elements.
	 */
	public void setAxisLabelArraySize(int nValues) {
		strAxisLabelValues  = null;
		// Every slot starts as "" rather than null, so getAxisLabelValue returns "" (trimmed)
		// until a label is set.
		strAxisLabelValues  = new String[nValues];
		for(int i=0; i < nValues; i++)
			strAxisLabelValues[i] = new String("");
	}

	
	/**
	 * Queries the array size of the axis label value array.
	 */
	public int getAxisLabelArraySize() {
		return strAxisLabelValues.length;
	}
	

	/**
	 * Sets the minimum axis range value.
	 */
	public void setMinRange(double newVal) {
		dMinRange = newVal;
	}
	

	/**
	 * Returns the minimum axis range value.
	 */
	public double getMinRange() {
		return dMinRange;
	}
	

	/**
	 * Sets the maximum axis range value.
	 */
	public void setMaxRange(double newVal) {
		dMaxRange = newVal;
	}
	

	/**
	 * Returns the maximum axis range value.
	 */
	public double getMaxRange() {
		return dMaxRange;
	}
	

	/**
	 * Sets the minimum axis range value derived from the DB metadata.  
	 */
	public void setMetadataMinRange(double newVal) {
		dMetadataMinRange = newVal;
	}
	

	/**
	 * Returns the minimum axis range value derived from the DB metadata.  
	 */
	public double getMetadataMinRange() {
		return dMetadataMinRange;
	}
	

	/**
	 * Sets the maximum axis range value derived from the DB metadata.  
	 */
	public void setMetadataMaxRange(double newVal) {
		dMetadataMaxRange = newVal;
	}
	

	/**
	 * Returns the maximum axis range value derived from the DB metadata.  
	 */
	public double getMetadataMaxRange() {
		return dMetadataMaxRange;
	}
	

	/**
	 * Returns the effective range into which the dataset should
	 * be scaled.
	 */
	public double getEffectiveMinRange() {
		return dEffectiveMinRange;
	}
	

	/**
	 * Returns the effective range into which the dataset should
	 * be scaled.
	 */
	public double getEffectiveMaxRange() {
		return dEffectiveMaxRange;
	}
	

	/**
	 * Sets the effective minimum range value.  
	 */
	public void setEffectiveMinRange(double newval) {
		dEffectiveMinRange = newval;
	}
	

	/**
	 * Sets the effective maximum range value.  
	 */
	public void setEffectiveMaxRange(double newval) {
		dEffectiveMaxRange = newval;
	}
	

	/**
	 * Returns the minimum range value found for the dataset
	 */
	public double getMinDataValue() {
		return dMinDataValue;
	}
	

	/**
	 * Returns the maximum range value found for the dataset
	 */
	public double getMaxDataValue() {
		return dMaxDataValue;
	}
	

	/**
	 * Sets the precision with which to display the axis labels.
	 */
	public void setDecimals(int newVal) {
		nDecimals = newVal;
	}
	

	/**
	 * Returns the precision with which to display the axis labels.
	 */
	public int getDecimals() {
		return nDecimals;
	}
	

	/**
	 * Controls the automatic determination of the axis ranges based
	 * upon the data values.
	 */
	public void setAutoScale(boolean newVal) {
		bAutoScale = newVal;
	}
	

	/**
	 * Queries whether axis are to be automatically determined.
	 */
	public boolean isAutoScale() {
		return bAutoScale;
	}

	
	/**
	 * Set whether the minimum and maximum values from the metadata
	 * are to be used to scale the chart. 
	 */
	public void setUseServerScaling(boolean newVal) {
		bUseServerScaling = newVal;
	}
	

	/**
	 * Determines whether the minumum and maximum values from the 
	 * metadata are to be used to scale the chart.
	 */
	public boolean isUseServerScaling() {
		return bUseServerScaling;
	}

	
	/**
	 * Set whether autoscale should produce 0-based scales.
	 */
	public void setZeroBasedScale(boolean newVal) {
		bZeroBasedScale = newVal;
	}
	

	/**
	 * Determines whether 0-based scales are used.
	 */
	public boolean isZeroBasedScale() {
		return bZeroBasedScale;
	}

	
	/**
	 * Sets the data type for the dataset.
	 */
	public void setDataType(int newVal) {
		nDataType = newVal;
	}
	

	/**
	 * Returns the data type for the dataset.
	 */
	public int getDataType() {
		return nDataType;
	}
	

	/**
	 * Sets the SQL data type for the dataset.
	 */
	public void setSQLDataType(int newVal) {
		nSQLDataType = newVal;
	}
	

	/**
	 * Returns the SQL data type for the dataset.
	 */
	public int getSQLDataType() {
		return nSQLDataType;
	}
	

	/**
	 * Increments the number of data values by 1.
	 */
	public void incrementNumberOfDataPoints() {
		nDatapoints++;
	}
	
	
	/**
	 * Resets the number of data values to 0.
	 */
	public void resetNumberOfDataPoints() {
		nDatapoints = 0;
	}
	
	
	/**
	 * Sets the number of data values to the specified
	 * value.
	 */
	public void setNumberOfDataPoints(int newVal) {
		nDatapoints = newVal;
	}
	
	
	/**
	 * Returns the number of data values.
	 */
	public int getNumberOfDataPoints() {
		return nDatapoints;
	}
	
	
	/**
	 * Returns the data value at the specified array position <code>index</code>.
	 */
	public double getDataValueAt(int index) {
		// Reads beyond the counted points return Double.MIN_VALUE, the value calculateRanges
		// skips. No lower-bound check exists, so a negative index reaches the array directly.
		if( index < nDatapoints ) 
			return dValues[index];
		else
			return Double.MIN_VALUE;
	}
	
	
	/**
	 * Sets the data value at the specified array position <code>index</code>, 
	 * to specified value <code>newval</code>.
	 */
	public void setDataValueAt(int index, double newval) {
		// Out-of-range writes are silently dropped. Writing here neither changes nDatapoints nor
		// updates the min/max values.
		if( (dValues == null) || (index >= dValues.length) )
			return;

		dValues[index] = newval;
	}
	
	
	/**
	 * Sets the data value at the next position (the "end" of the array)
	 * of the dataset.
	 */
	public void appendDataValue(double newval) {
		if( dValues == null )
			return;

		// Once the array is full the value is not stored, but it still widens the min/max below.
		if( nDatapoints < dValues.length )
			dValues[nDatapoints++] = newval;
		
		if( newval < dMinDataValue ) 
			dMinDataValue = newval;

		if( newval > dMaxDataValue ) 
			dMaxDataValue = newval;
	}
	
	
	/**
	 * Sets the size of array containing the dataset to specified size.
	 */
	public void setArraySize(int nSize) {
		dValues = null;
		// Any stored values are lost. nDatapoints is left unchanged, so reset it if it may exceed
		// nSize.
		dValues = new double[nSize];
		nArraySize = nSize;
	}
	
	
	/**
	 * Returns the size of array containing the dataset.
	 */
	public int getArraySize() {
		if (dValues == null) {
			return 0;
		}
		return dValues.length;
	}
	
	
	/**
	 * Determines and sets the minimum and maximum data values for the dataset.
	 */
	public void calculateRanges() {
		// Resets to the "no data" sentinels, so a dataset with no counted points keeps them and
		// rescale maps it to 0..0.
		dMinDataValue = Double.MAX_VALUE;
		dMaxDataValue = -Double.MAX_VALUE;

		for (int i = 0; i < nDatapoints; i++) {
			// Double.MIN_VALUE, the smallest positive double, marks a point with no value, so it
			// is left out of the range.
			if( dValues[i] == Double.MIN_VALUE )
				continue;

			if( dValues[i] < dMinDataValue ) 
				dMinDataValue = dValues[i];
	
			if( dValues[i] > dMaxDataValue ) 
				dMaxDataValue = dValues[i];
		}
	}


	/**
	 * Should be called whenever the chart structure changes or when the 
	 * axis range is re-calculated to ensure that the effective ranges 
	 * are current and correct.
	 */
	public void rescale() {
		// Precedence is autoscale, then server metadata, then the manual min/max range.
		if( bAutoScale ) {
			// With no data the effective range is left as it was; only the data min/max are
			// zeroed.
			if( (dMinDataValue == Double.MAX_VALUE) && (dMaxDataValue == -Double.MAX_VALUE) ) {
				// no valid datapoints assume dataset is uninitialized
				dMaxDataValue = 0;
				dMinDataValue = 0;
			} else {
				double dGlobalMinDataValue = dMinDataValue;
				double dGlobalMaxDataValue = dMaxDataValue;
				double dSpan               = dMaxDataValue - dMinDataValue;
				double dEffectiveSpan      = dSpan;
				
				// For a zero-based scale the order of magnitude comes from the distance to zero,
				// not from the span. For data 50..80 that is 80 rather than 30.
				if( bZeroBasedScale && (dGlobalMinDataValue > 0) )
					dEffectiveSpan = dGlobalMaxDataValue;
					
				if( bZeroBasedScale && (dGlobalMaxDataValue < 0) )
					dEffectiveSpan = -dGlobalMinDataValue;			
								
				// nMagnitude is one below the rounded log10 of the span. For a span of 80, log10
				// is about 1.9, which rounds to 2, so nMagnitude is 1 (step 10). A zero span gives
				// log of 0 = -infinity and a meaningless step.
				int nMagnitude = (int)Math.round(Math.log(dEffectiveSpan) / Math.log(10)) - 1; 

				double dActualGlobalMinDataValue = dGlobalMinDataValue;
				double dActualGlobalMaxDataValue = dGlobalMaxDataValue;
				
				// The range snaps outward to whole steps, with one step of margin. With step 10
				// and data 53..78 the range is 40..80.
				dGlobalMinDataValue = (Math.floor(dGlobalMinDataValue / Math.pow(10, nMagnitude)) - 1) * Math.pow(10, nMagnitude);
				dGlobalMaxDataValue = (Math.floor(dGlobalMaxDataValue / Math.pow(10, nMagnitude)) + 1) * Math.pow(10, nMagnitude);

				// Zero-based scaling pins the bound on zero's side to 0 when all data lies on one
				// side of zero.
				if( bZeroBasedScale && (dActualGlobalMinDataValue >= 0) )
					dGlobalMinDataValue = 0;

				if( bZeroBasedScale && (dActualGlobalMaxDataValue <= 0) )
					dGlobalMaxDataValue = 0;

				// The bounds are clamped again because rounding outward can push a bound across
				// zero, e.g. a min of 3 with step 10 becomes -10.
				if( bZeroBasedScale && (dGlobalMinDataValue >= 0) )
					dGlobalMinDataValue = 0;

				if( bZeroBasedScale && (dGlobalMaxDataValue <= 0) )
					dGlobalMaxDataValue = 0;

				dEffectiveMinRange = dGlobalMinDataValue;
				dEffectiveMaxRange = dGlobalMaxDataValue;
			}
		} else if( bUseServerScaling )  {
			dEffectiveMinRange = dMetadataMinRange;
			dEffectiveMaxRange = dMetadataMaxRange;
		} else {
			dEffectiveMinRange = dMinRange;
			dEffectiveMaxRange = dMaxRange;
		}
	}
	
	/**
	 * The defaults are a line style of 0 and a thickness of one unit.
	 */
	private int lineStyle = 0;
	private double lineThickness = 1.;
	/**
	 * @return whether the Y axis has to be plotted
	 */
	public boolean isShowAxis() {
		return ShowAxis;
	}

	/**
	 * @return the location of the y axis
	 */
	public int getYAxisOrientation() {
		return YAxisOrientation;
	}

	/**
	 * @return show or not the label with the name of the axis
	 */
	public boolean isShowYAxisLabel() {
		return ShowYAxisLabel;
	}

	/**
	 * @return wether the name of the axis will have the same color as the Pen line
	 */
	public boolean isUsePenForLabel() {
		return UsePenForLabel;
	}

	/**
	 * @param showAxis set to true if the Y axis is to be plotted
	 */
	public void setShowAxis(boolean showAxis) {
		ShowAxis = showAxis;
	}

	/**
	 * @param b the location of the y axis
	 */
	public void setYAxisOrientation(int b) {
		YAxisOrientation = b;
	}

	/**
	 * @param showing set to true if the name of the axis is to be displayed
	 */
	public void setShowYAxisLabel(boolean showing) {
		ShowYAxisLabel = showing;
	}

	/**
	 * @param label set to true if the label is to inherit the color of the pen
	 */
	public void setUsePenForLabel(boolean label) {
		this.UsePenForLabel = label;
	}

	/**
	 * @return the axis name
	 */
	public String getYAxisLabel() {
		return YAxisLabel;
	}

	/**
	 * @param label the axis name to be set
	 */
	public void setYAxisLabel(String label) {
		this.YAxisLabel = label;
	}
	
	
	private boolean ShowAxis = true; 
	/**
	 * The axis orientation defaults to 1, and the axis label defaults to "---" and is hidden.
	 */
	private int YAxisOrientation = 1;
	private boolean ShowYAxisLabel = false;
	private boolean UsePenForLabel = true;
	private String YAxisLabel = "---";

	public double getLineThickness() {
		return lineThickness;
	}

	/**
	 * @param lineThickness The lineThickness to set.
	 */
	public void setLineThickness(double lineThickness) {
		this.lineThickness = lineThickness;
	}

	/**
	 * @return Returns the lineStyle.
	 */
	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * @param lineStyle The lineStyle to set.
	 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}
	
	
	
	
	
	public void setViolationMarkerColor(Color newVal) {
		violationMarkerColor = newVal;
	}
	
	public Color getViolationMarkerColor() {
		return violationMarkerColor;
	}
	
	
}
