package com.sap.xmii.applet.chart;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.applet.chart.listeners.AxisScalingListener;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * LHAxis is a graphical representation of a tag's(dataset's) range of data.  It is the axis from zero(min) point to 
 * a max point, with numbers drawn on it for clarification.  
 * <br/>
 * Used by <code>ChartComponent</code>.
 */
public class LHAxis extends RotationalAxis 
{
	
	public static final int MAJOR_TICK_SIZE = 10;
	public static final int MINOR_TICK_SIZE = 5;
	public static final int AXIS_SPACING = 2;
	public static final int AXIS_PADDING = 4;

	
	protected int assignedPen = -1;
  protected int nMajorTickCount = 10;
  protected int nMinorTickCount = 6;
  protected int nTicksPerLabel = 2;
  protected int nLabelDepth = 1;
  protected int nAxisValueType = 0;
  
  protected Font font;
  protected String strFontFace;
  protected int nFontStyle;
  protected int nFontSize;
  
  protected int nAxisWidth = 8;
  protected Color colorTick;
  protected Color colorTickHighlight;
  protected Color colorLabel;
  protected Color colorCustomLabel;
  protected boolean bThreeD;
  protected boolean bShowLabels;
  protected boolean bShowTicks;
  protected boolean bUsePenColor;
  
  protected double dMin;
  protected double dMax;
  protected double dSpan;
  protected double dZoomMin;
  protected double dZoomMax;
  protected double dZoomSpan;
  protected double dScaledMin;
  protected double dScaledMax;
  protected double dScaledSpan;
    
  protected TimeZone tz = TimeZone.getDefault();
  protected SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
  protected SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
  protected String strTimeFormat = "";
  protected String strDateFormat = "";
  protected String strNumberFormat = "";
  public static final int MAX_LABELS = 256;
  protected String strCustomLabels;
  protected String[] strCustomLabelItems = new String[0];
  protected int nCustomLabels;
  private boolean allowMultiline = true;
  
  private List<AxisScalingListener> listeners;
  protected ChartComponent chart;
  
  /**
	 * Instantiates new LHAxis.
	 * 
	 * @param chart The ChartComponent that this axis is associated with 
	 * @param orientation The orientation of the axis
	 * @param oldAxis The default axis for the chart if configuration from existing chart
	 **/
  public LHAxis(ChartComponent chart, int orientation, LHAxis oldAxis)
  {
  	this.chart = chart;
  	this.nOrientation = orientation;
  	setFont(new Font("Helvetica", Font.PLAIN, 12));
  	
  	dZoomMin = 0;
  	dZoomMax = 100;
  	dZoomSpan = 100;
  	
  	// copy runs after the zoom defaults are set, so a copied axis overwrites them. The time zone
  	// is set after copy, so the formats copied from oldAxis are rebound to the chart's zone.
  	copy(oldAxis);
  	// Outside an applet the zone stays as TimeZone.getDefault() from the field initialiser.
  	if(chart.isApplet()){
	  	if(chart.isUseServerTimeZone()){
	  		setTimeZone(chart.getApplet().getServerTimeZone());
	  	}else{
	  		setTimeZone(TimeZone.getDefault());
	  	}
  	}
  }
  
  public void copy(LHAxis oldAxis)
  {
  	if(oldAxis != null){
    	setAxisValueType(oldAxis.getAxisValueType());
    	setAxisWidth(oldAxis.getAxisWidth());
    	setAssignedPen(oldAxis.getAssignedPen());
    	setCustomLabelColor(oldAxis.getCustomLabelColor());
    	setCustomLabels(oldAxis.getCustomLabels());
    	setFont(oldAxis.getFont());
    	setLabelColor(oldAxis.getLabelColor());
    	setLabelDepth(oldAxis.getLabelDepth());
    	setMajorTickCount(oldAxis.getMajorTickCount());
    	// setMax comes before setMin, so the span briefly uses the new max and the old min. This
    	// does not matter, because the span is recomputed after each setter.
    	setMax(oldAxis.getMax());
    	setMin(oldAxis.getMin());
    	setZoomMin(oldAxis.getZoomMin());
    	setZoomMax(oldAxis.getZoomMax());
    	setMinorTickCount(oldAxis.getMinorTickCount());
    	setNumberFormat(oldAxis.getNumberFormat());
    	setShowLabels(oldAxis.isShowLabels());
    	setShowTicks(oldAxis.isShowTicks());
    	setThreeD(oldAxis.isThreeD());
    	setTickColor(oldAxis.getTickColor());
    	setTickHighlightColor(oldAxis.getTickHighlightColor());
    	setTicksPerLabel(oldAxis.getTicksPerLabel());
    	setUsePenColor(oldAxis.isUsePenColor());
    	// The rotation, title and multiline settings are copied as well, so a rebuilt axis keeps
    	// its labelling.
    	setAutoRotateLabels(oldAxis.isAutoRotateLabels());
    	setLabelRotation(oldAxis.getLabelRotation());
    	setUseTagAsAxisLabel(oldAxis.isUseTagAsAxisLabel());
    	setShowAxisLabel(oldAxis.isShowAxisLabel());
    	setAxisLabel(oldAxis.getAxisLabel());
    	setDefaultAxisLabel(oldAxis.getDefaultAxisLabel());
    	setDateFormat(oldAxis.getDateFormat());
    	setTimeFormat(oldAxis.getTimeFormat());
    	setAllowMultiline(oldAxis.isAllowMultiline());
  	}
  }
  
  /**
	 * Gets chart component.
	 * 
	 * @return the ChartComponent associated w/this axis
	 **/
  public ChartComponent getChart(){
  	return this.chart;
  }
  
  /**
	 * Gets display width.
	 * <p/>
	 * 
	 * @return the width of the axis on the chart area.
	 **/
  public int getDisplayWidth()
  {
  	int nWidth = this.AXIS_SPACING;

		// Chart types 18 and 19 are treated as horizontal bar charts. For these the width is the
		// sum of all label widths, and ticks, labels and the axis title are not counted.
		boolean isHorizontalBarChart = 
			chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_BAR_CHART_TYPE 
			|| chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE;

		if (isHorizontalBarChart) {
			nWidth += getTextWidth();
		}
		else
		{
  		if (bShowTicks)
  		{
  		  nWidth += MAJOR_TICK_SIZE + 2;
  		}
  		
	  	if(bShowLabels)
	  	{
  	    int textWidth = 0;
  	    // An nAxisWidth of 0 means the width is sized to the widest actual label. If that measure
  	    // is 0 or less, six average characters are used instead. Any other value reserves that
  	    // many average characters.
  	    if(nAxisWidth == 0){
  	    	textWidth = getLargestTextLength(this.getFont());
  	    	if(textWidth <= 0){
  	    		if(chart.isApplet()){
  	    			chart.getLogger().debug("Invalid text label width for axis");
  	    		}
  	    		textWidth = FontUtils.getAveFontWidth(font) * 6;
  	    	}
  	    }else{
  	    	textWidth = FontUtils.getAveFontWidth(font) * this.nAxisWidth;
  	    }
  	    nWidth += textWidth;
  	    
  	    if (isVerticalAxis()) {
  	    	nWidth += this.AXIS_PADDING;
  	    }
  		}
  		if (showAxisLabel && (nOrientation == DIRECTION_LEFT || nOrientation == DIRECTION_RIGHT)) {
  			nWidth += (GUIUtilities.getMaxFontHeight(getFont()) + 2);
  		}
		}
  	
  	// The width never drops below AXIS_PADDING, so even an axis with nothing to show keeps a small
  	// gap.
  	if (nWidth < this.AXIS_PADDING) {
  		nWidth = this.AXIS_PADDING;
  	}
  	
  	return nWidth;
  }
  
  /**
	 * Gets display height.
	 * <p/>
	 * 
	 * @return the height of the axis on the chart area.
	 **/
  public int getDisplayHeight()
  {
  	boolean isHorizontalBarChart = 
  		chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_BAR_CHART_TYPE 
  		|| chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE;
  	
  	int nHeight = this.AXIS_PADDING;
  	int maxFontHeight = GUIUtilities.getMaxFontHeight(this.font);
  	
  	if (bShowTicks) {
    	nHeight += MAJOR_TICK_SIZE + 2;
  	}
  	
  	if (chart.getAxisLabelColumnCount() > 0) {
  		nHeight += this.AXIS_PADDING + maxFontHeight;
  	}
  	
  	if (nCustomLabels > 0) {
  		nHeight += this.AXIS_PADDING + maxFontHeight + 2;
  	}
  	
  	if(bShowLabels)
  	{
  		// Unrotated labels take nLabelDepth rows of the tallest shape seen so far.
  		// largestShapeHeight only ever grows here, so the height never shrinks after a tall label.
  		if(labelRotation == 0){
  			
  			//update the largest shape height
  			if (maxFontHeight > largestShapeHeight)
    			largestShapeHeight = maxFontHeight;
  			
  			nHeight += nLabelDepth * largestShapeHeight;
  			
  		}else{
  			
  			//rotated strings.... iterate through strings to determine maximum height
  			int textLength = 0;
	    	// Rotated labels use the widest measured extent of any built point: its height on a
	    	// horizontal axis, its width on a vertical one. If there are no points, 4 pixels are
	    	// used.
	    	int n = axisPoints.length;
	    	for(int i = 0;i < n; i++){
	    		if(axisPoints[i] != null){
	    			int pointHeight = 1;
	    			if(isHorizontalAxis()){
	    				pointHeight = axisPoints[i].getShape().getBounds().height;
	    			}else{
	    				pointHeight = axisPoints[i].getShape().getBounds().width;
	    			}
	    			if(textLength < pointHeight)
	    				textLength = pointHeight;
	    		}
	    	}
	    	if(textLength == 0)
	    		textLength = 4;
	    	
  			nHeight += textLength;
  			
  		}
  	}
  	
  	if (showAxisLabel && (nOrientation == DIRECTION_DOWN)) {
  		nHeight += maxFontHeight;
  	}
  	
  	return nHeight;
  }
  
  /**
	 * Gets text width.
	 * <p/>
	 * 
	 * @return the width of all the axisPoints on the axis(used for horizontal bar charts)
	 **/
	private int getTextWidth()
	{
		int textLength = 0;
		int n = axisPoints.length;
		for (int i=0; i<n; i++)
		{
			if(axisPoints[i] != null)
			{
				int pointSize = AppletUIUtilities.getStringWidth(getFont(), axisPoints[i].getFormattedValue());
				textLength += pointSize;
			}
		}
		
		// If no labels have been built, 4 pixels are used so the axis still takes some space.
		if (textLength == 0) {
			textLength = 4;
		}
		
		return textLength;
	}
  
  /**
	 * Sets custom labels.
	 * <p/>
	 * 
	 * @param newString the string to use as the labels based on LabelList configuration
	 **/
  public void setCustomLabels(String newString)
  {
  	if(newString == null)strCustomLabels = "";
  	else strCustomLabels = newString;
  	
  	// parseStringList fills at most MAX_LABELS slots, and the array is then cut to the parsed
  	// count. A null input is stored as "" so that getCustomLabels never returns null.
  	strCustomLabelItems = new String[MAX_LABELS];
  	nCustomLabels = LHUtilFunctions.parseStringList(strCustomLabels, strCustomLabelItems);
  	strCustomLabelItems = LHUtilFunctions.resizeStringArray(strCustomLabelItems, nCustomLabels);
  }
  
  
  /**
	 * Gets custom labels
	 * <p/>
	 * 
	 * @return the string of the custom labels
	 **/
  public String getCustomLabels(){
  	return strCustomLabels;
  }
  
  
  /**
	 * Gets the array of axis labels
	 * <p/>
	 * 
	 * @return the array of axis labels
	 **/
  public String[] getCustomLabelItems(){
  	return strCustomLabelItems;
  }
  
  /**
  * Gets axis label value type.
  * <p/>
  *
  * @return an integer value representing the date, time or no time for the axis' value
  **/
	public int getAxisValueType()
	{
	  return nAxisValueType;
	}
	
	 /**
  * Sets axis label value type.
  * <p/>
  *
  * @param newval the time value type of the axis
  **/
	public void setAxisValueType(int newval)
	{
	  nAxisValueType = newval;
	}
	
	/**
  * Gets custom label count.
  * <p/>
  *
  * @return the number of custom labels
  **/
  public int getCustomLabelColumnCount(){
  	return nCustomLabels;
  }
  
  
  /**
  * Gets the custom label for an axis label x value.
  * <p/>
  * @param nIndex x axis index of the value to retrieve
  * @return the string value of the custom label to use for the x axis label
  **/
  public String getCustomLabel(int nIndex){
  	
  	if(strCustomLabelItems != null)
  	{
  		// The index is 1-based; 0, negatives and values past the end return "" instead of
  		// throwing.
  		if(nIndex > 0 && nIndex <= strCustomLabelItems.length)
  		{
  			if(strCustomLabelItems[nIndex-1] != null){
  				return strCustomLabelItems[nIndex-1];
  			}
  			else{
  				return "";
  			}
  		}
  		else{
  			return "";
  		}
  	}else{
  		return "";
  	}
  }
  
  
  /**
	 * Sets min.
	 * <p/>
	 * 
	 * @param d the min value to set for the axis
	 **/
  public void setMin(double d){
  	setMin(d,true);
  }
  
  
  /**
	 * Sets min.
	 * <p/>
	 * 
	 * @param d the min value to set for the axis
	 * @param rescale whether the axis should automatically rescale
	 **/
  public void setMin(double d, boolean rescale){
  	dMin = d;
  	// The span is recomputed on every change, so calling setMin and setMax in either order leaves
  	// it consistent.
  	dSpan = dMax - dMin;
  	if(rescale){
  		rescale();
  	}
  }
  
  
  /**
	 * Gets min.
	 * <p/>
	 * 
	 * @return the min of the axis
	 **/
  public double getMin(){
  	return dMin;
  }
  
  
  /**
	 * Sets max.
	 * <p/>
	 * 
	 * @param d the max value to set for the axis
	 **/
  public void setMax(double d){
  	setMax(d, true);
  }
  
  
  /**
	 * Sets max.
	 * <p/>
	 * 
	 * @param d the max value to set for the axis
	 * @param rescale whether the axis should automatically rescale
	 **/
  public void setMax(double d, boolean rescale){
  	dMax = d;
  	dSpan = dMax - dMin;
  	if(rescale){
  		rescale();
  	}
  }
  
  
  /**
	 * Gets max.
	 * 
	 * @return the max of the axis
	 **/
  public double getMax(){
  	return dMax;
  }
  
  
  /**
	 * Gets span.
	 * <p/>
	 * 
	 * @return the span(max-min) of the axis
	 **/
  public double getSpan(){
  	return dSpan;
  }
  
  
  /**
	 * Sets a zoom axis min.
	 * <p/>
	 * 
	 * @param d the zoom min value to set for the axis
	 **/
  public void setZoomMin(double d){
  	setZoomMin(d,true);
  }
  
  
  /**
	 * Sets a zoom axis min.
	 * <p/>
	 * 
	 * @param d the zoom min value to set for the axis
	 * @param rescale whether the axis should automatically rescale
	 **/
  public void setZoomMin(double d, boolean rescale){
  	dZoomMin = d;
  	dZoomSpan = dZoomMax - dZoomMin;
  	if(rescale){
  		rescale();
  	}
  }
  
  
  /**
	 * Gets zoom min.
	 * <p/>
	 * 
	 * @return the zoom min of the axis
	 **/
  public double getZoomMin(){
  	return dZoomMin;
  }
  
  
  /**
  * Sets a zoom axis max.
  * <p/>
  *
  * @param d the zoom max value to set for the axis
  **/
  public void setZoomMax(double d){
  	setZoomMax(d, true);
  }
  
  
  /**
  * Sets a zoom axis max.
  * <p/>
  *
  * @param d the zoom max value to set for the axis
  * @param rescale whether the axis should automatically rescale
  **/
  public void setZoomMax(double d, boolean rescale){
  	dZoomMax = d;
  	dZoomSpan = dZoomMax - dZoomMin;
  	if(rescale){
  		rescale();
  	}
  }
  
  
  /**
  * Gets zoom max.
  * <p/>
  *
  * @return the zoom max of the axis
  **/
  public double getZoomMax(){
  	return dZoomMax;
  }
  
  
  /**
  * Gets zoom span.
  * <p/>
  *
  * @return the zoom span(zoom max-zoom min) of the axis
  **/
  public double getZoomSpan(){
  	return dZoomSpan;
  }
  
  
  /**
  * Gets scaled min.
  * <p/>
  *
  * @return min value of axis when zooming scalled based on the charts min/max/range
  **/
  public double getScaledMin(){
  	return dScaledMin;
  }
  
  
  /**
  * Gets scaled max.
  * <p/>
  *
  * @return max value of axis when zooming scalled based on the charts min/max/range
  **/
  public double getScaledMax(){
  	return dScaledMax;
  }
  
  
  /**
  * Gets scaled span.
  * <p/>
  *
  * @return span value of axis when zooming scalled based on the charts min/max/range
  **/
  public double getScaledSpan(){
  	return dScaledSpan;
  }
  
  
  /**
  * Recalculates scaled min, max and span values
  * <p/>
  **/
  private void rescale(){
  	
  	double oldMin = dScaledMin;
  	double oldMax = dScaledMax;
  	
  	// Zoom bounds are percentages of the full span. With dMin 0, dMax 200, dZoomMin 25 and
  	// dZoomMax 75, this gives dScaledMin 50, dScaledMax 150 and dScaledSpan 100.
  	dScaledMin = dMin + ( ((dZoomMin * dSpan) / 100) );
  	dScaledMax = dMin + ( ((dZoomMax * dSpan) / 100) );
  	dScaledSpan = dScaledMax - dScaledMin;
  	
  	if(chart.isApplet() && chart.getLogger().isDebug()){
  		chart.getLogger().debug("dZoomMin: " + dZoomMin);
  		chart.getLogger().debug("dZoomMax: " + dZoomMax);
  		
  		try{
	  		chart.getLogger().debug("dScaledMin (converted): " + TimeUtil.timeToFormattedString((long)dScaledMin,
	  				"MM/dd/yyyy HH:mm:ss"));
	  		chart.getLogger().debug("dScaledMax (converted): " + TimeUtil.timeToFormattedString((long)dScaledMax,
	  				"MM/dd/yyyy HH:mm:ss"));
  		}catch(Exception e){
  			chart.getLogger().error(e);
  		}
  	}
  	
  }
  
  private void fireMinChangeListener(double min){
  }
  
  private void fireMaxChangeListener(double max){
  }
  
  
  /**
	 * Sets tick color.
	 * <p/>
	 * 
	 * @param newVal color to use for the ticks of the axis
	 **/
  public void setTickColor(Color newVal)
  {
  	colorTick = newVal;
  }
  
 /**
 * Gets tick color.
 * <p/>
 *
 * @return the color of the ticks on the axis
 **/
  public Color getTickColor()
  {
    return colorTick;
  }
  
 /**
 * Sets tick highlight color.
 * <p/>
 *
 * @param newVal color to use for the tick highlights(3D side)
 **/
  public void setTickHighlightColor(Color newVal)
  {
  	colorTickHighlight = newVal;
  }
  
 
 /**
 * Gets tick highlight color.
 * <p/>
 *
 * @return the tick highlight colour
 **/
  public Color getTickHighlightColor()
  {
    return colorTickHighlight;
  }
  
  	
 /**
 * Sets label colour.
 * <p/>
 *
 * @param newVal the one to set
 **/
  public void setLabelColor(Color newVal)
  {
  	colorLabel = newVal;
  }
  
  
 /**
 * Gets label color.
 * <p/>
 *
 * @return the colour used for the axis labels
 **/
  public Color getLabelColor()
  {
    return colorLabel;
  }
  
 
 /**
 * Sets custom label colour.
 * <p/>
 *
 * @param newVal the color to set the custom label
 **/
  public void setCustomLabelColor(Color newVal)
  {
  	colorCustomLabel = newVal;
  }
  
  /**
  * Gets custom label colour.
  * <p/>
  *
  * @return the custom label colour
  **/
  public Color getCustomLabelColor()
  {
    return colorCustomLabel;
  }
  
  
   /**
  * Sets time format.
  * <p/>
  *
  * @param newString the time format pattern to set
  **/
  public void setTimeFormat(String newString)
  {
    // Trimming makes a pattern that is only whitespace count as empty, and getFormattedValue then
    // skips it. A null argument throws.
    strTimeFormat = newString.trim();
    tf.setTimeZone(tz);
    tf.applyPattern(strTimeFormat);
  }
  
  
  /**
  * Gets time format.
  * <p/>
  *
  * @return the time format pattern
  **/
  public String getTimeFormat()
  {
    return strTimeFormat;
  }
  
  
  /**
  * Sets date format.
  * <p/>
  *
  * @param newString the date format pattern to use for formatting the dates on the axis
  **/
  public void setDateFormat(String newString)
  {
    // Trimming makes a pattern that is only whitespace count as empty, and getFormattedValue then
    // skips it. A null argument throws.
    strDateFormat = newString.trim();
    df.setTimeZone(tz);
    df.applyPattern(strDateFormat);
  }
  
  
  /**
  * Gets date format.
  * <p/>
  *
  * @return the axis date format pattern
  **/
  public String getDateFormat()
  {
    return strDateFormat;
  }
  
  
  /**
  * Gets time zone.
  * <p/>
  *
  * @return the timezone set for the axis
  **/
  public TimeZone getTimeZone()
  {
    return tz;
  }
  
  
  /**
  * Sets time zone.
  * <p/>
  *
  * @param tz the timezone to set for the axis
  **/
  public void setTimeZone(TimeZone tz)
  {
    // Both formatters are updated at once so that date and time parts always render in the same
    // zone.
    this.tz = tz;
    df.setTimeZone(tz);
    tf.setTimeZone(tz);
  }
  
  
  /**
  * Sets number format.
  * <p/>
  *
  * @param newString the number format to use for the axis labels.
  **/
  public void setNumberFormat(String newString)
  {
    strNumberFormat = newString;
  }
  
  
  /**
  * Gets number format.
  * <p/>
  *
  * @return the number format for the axis labels
  **/
  public String getNumberFormat()
  {
    return strNumberFormat;
  }
  
  
  /**
  * Sets whether use pen colour.
  * <p/>
  *
  * @param newVal true/false whether to use the pen colour for the axis.  Otherwise use the label colour.
  **/
  public void setUsePenColor(boolean newVal)
  {
    bUsePenColor = newVal;
  }
  
  
  /**
  * Checks if this axis use pen colour .
  * <p/>
  *
  * @return true if using the pen colour on this axis, otherwise the label colour
  **/
  public boolean isUsePenColor()
  {
    return bUsePenColor;
  }
  
 
 /**
 * Sets font.
 * <p/>
 *
 * @param newVal the font to use for the axis
 **/
  @Override
  public void setFont(Font newVal)
  {
    // Face, style and size are cached from the font so that setFontSize, setFontStyle and
    // setFontFace can each rebuild it while changing one attribute. A null font throws here.
    font = newVal;
    nFontSize = font.getSize();
    nFontStyle = font.getStyle();
    strFontFace = font.getName();
  }
  
  
 /**
 * Gets font.
 * <p/>
 *
 * @return the font used for the axis
 **/
  @Override
  public Font getFont()
  {
    return font;
  }
  
  
 /**
 * Sets font size.
 * <p/>
 *
 * @param newVal the font size to use for the axis
 **/
  public void setFontSize(int newVal)
  {
    nFontSize = newVal;
    font = new Font(strFontFace, nFontStyle, nFontSize);
  }
  
  
 /**
 * Gets font size.
 * <p/>
 *
 * @return The font size to use for the axis
 **/
  public int getFontSize()
  {
    return nFontSize;
  }
  
  
 /**
 * Sets font style.
 * <p/>
 *
 * @param newVal the font style to use for the axis
 **/
  public void setFontStyle(int newVal)
  {
    nFontStyle = newVal;
    font = new Font(strFontFace, nFontStyle, nFontSize);
  }
  
  
 /**
 * Gets font style.
 * <p/>
 *
 * @return the font style used for the axis
 **/
  public int getFontStyle()
  {
    return nFontStyle;
  }
  
  
 /**
 * Sets font face.
 * <p/>
 *
 * @param newVal the strFontFace to set
 **/
  public void setFontFace(String newVal)
  {
    strFontFace = newVal;
    font = new Font(strFontFace, nFontStyle, nFontSize);
  }
  
  
 /**
 * Gets font face.
 * <p/>
 *
 * @return the font face used for this axis's labels
 **/
  public String getFontFace()
  {
    return strFontFace;
  }
  
  /**
   * Sets the axis width(min and max label value char count)
   * @param newVal the width to set
   */
  public void setAxisWidth(int newVal)
  {
    nAxisWidth = newVal;
  }
  
 /**
 * Gets axis width.
 * <p/>
 *
 * @return the nAxisWidth property value
 **/
  public int getAxisWidth()
  {
  	return nAxisWidth;
  }
  
  
 /**
 * Sets major tick count.
 * <p/>
 *
 * @param newVal the number of major ticks on the axis
 **/
  public void setMajorTickCount(int newVal)
  {
    nMajorTickCount = newVal;
  }
  
  
 /**
 * Gets major tick count.
 * <p/>
 *
 * @return the number of major ticks on the axis
 **/
  public int getMajorTickCount()
  {
    return nMajorTickCount;
  }
  
  
 /**
 * Sets minor tick count.
 * <p/>
 *
 * @param newVal the number of minor tick intervals between two major ticks
 **/
  public void setMinorTickCount(int newVal)
  {
    nMinorTickCount = newVal;
  }
  
  
 /**
 * Gets minor tick count.
 * <p>
 *
 * @return the number of minor tick intervals between two major ticks
 **/
  public int getMinorTickCount()
  {
    return nMinorTickCount;
  }
  
  
 /**
 * Sets ticks per label.
 * <p>
 *
 * @param newVal the number of ticks to dispay before displaying a label
 **/
  public void setTicksPerLabel(int newVal)
  {
    nTicksPerLabel = newVal;
  }
  
  
 /**
 * Gets ticks per label.
 * <p/>
 *
 * @return the number of ticks to display before displaying a label
 **/
  public int getTicksPerLabel()
  {
    return nTicksPerLabel;
  }
  
  
/**
 * Sets label depth.
 * <p/>
 *
 * @param newVal the label depth
 **/
  public void setLabelDepth(int newVal)
  {
    nLabelDepth = newVal;
  }
  
  
 /**
 * Gets label depth.
 * <p/>
 *
 * @return the maximum depth for displaying axis labels
 **/
  public int getLabelDepth()
  {
    return nLabelDepth;
  }
  
  
 /**
 * Sets show label.
 * <p/>
 *
 * @param newVal whether to show the labels on the axis
 **/
  public void setShowLabels(boolean newVal)
  {
    bShowLabels = newVal;
  }
  
  
  /**
 * Checks if is show label.
 * <p/>
 *
 * @return true if showing labels for this axis
 **/
  public boolean isShowLabels()
  {
    return bShowLabels;
  }
  
  
 /**
 * Sets show ticks.
 * <p/>
 *
 * @param newVal whether to show the ticks on the axis
 **/
  public void setShowTicks(boolean newVal)
  {
    bShowTicks = newVal;
  }
  
  
 /**
 * Checks if is show ticks.
 * <p/>
 *
 * @return true if showing the ticks on the axis
 **/
  public boolean isShowTicks()
  {
    return bShowTicks;
  }
  
  
  /**
 * Sets three d.
 * <p/>
 *
 * @param newVal whether or not to show the axis in 3D mode
 **/
  public void setThreeD(boolean newVal)
  {
    bThreeD = newVal;
  }
  
  
 /**
 * Checks if is three d.
 * <p/>
 *
 * @return true if the ticks are drawn with a 3D highlight
 **/
  public boolean isThreeD()
  {
    return bThreeD;
  }
  
  
 /**
 * Gets orientation.
 * <p/>
 *
 * @return The orientation value
 **/
  @Override
  public int getOrientation()
  {
    return nOrientation;
  }
  
  
  /**
 * Sets orientation.
 * <p/>
 *
 * @param orientation he orientation value to set
 **/
  @Override
  public void setOrientation(int orientation)
  {
    nOrientation = orientation;
  }
  
  /**
  * Set the axis zoom back to full scale
  */
  public void zoomFullScale(){
  	// This resets to the full 0 to 100 percent range. The scaled values are then recomputed from
  	// dMin and dMax.
  	dZoomMin = 0;
  	dZoomMax = 100;
  	dZoomSpan = 100;
  	rescale();
  }
  
 /**
 * Build axisPoint array which are then translated to the bounds of the component.
 * <p/>
 *
 * @param g the g
 **/
  @Override
  protected void buildAxisPoints(Graphics g)
  {
  	//initialize the values for the beginning of the axis component
    int y = -1;
    int x = -1;
  	
    //initialize the array of points
  	axisPoints = new AxisPoint[nMajorTickCount+1];
  	
  	//get the value at a specific tick index
  	for (int i=1; i<=(nMajorTickCount+1); i++)
	  {
	    // A label slot is filled for the first tick, the last tick and every nTicksPerLabel-th
	    // tick between them. The same test is repeated in translatePoints, so both must change
	    // together or points will be placed in slots that were never built.
	    if ((i == 1) || (i == (nMajorTickCount + 1)) || ((((i - 1) % nTicksPerLabel) == 0)))
	    {
	      if(bShowLabels)
	      {
		      // Label values sit at even fractions of the scaled range: with nMajorTickCount 10,
		      // tick i=6 gives dPct 0.5, so the value is dScaledMin + half of dScaledSpan. Labels
		      // come from the scaled (zoomed) range, not from dMin and dMax.
		      double dPct = (double)(i-1) / (double)nMajorTickCount;
		      double dValue = (dScaledMin + (dPct * dScaledSpan));
		      
		      //format the value into a string representation
		      String formattedText = getFormattedValue(dValue);
		      axisPoints[i-1] = new AxisPoint(x,y,formattedText, labelRotation, g, allowMultiline, font);
	      }
	    }
	  }
  }
  
  /**
 * Translate points to the bounding rectangel for the component.
  */
  @Override
  public void translatePoints(Graphics g){
  	
  	Rectangle rectLimits = getBounds();
  	int y = -1;
    double dSpacing = 0;
  	if (isHorizontalAxis())
      dSpacing = (double)rectLimits.width / (double)nMajorTickCount;
    else
      dSpacing = (double)rectLimits.height / (double)nMajorTickCount;

  	int nLabelHeight = GUIUtilities.getMaxFontHeight(getFont());
  	
	  int drawnValueCounter = 0;
  	for (int i=1; i<=(nMajorTickCount + 1); i++)
	  {
	    if ((i == 1) || 
	        (i == (nMajorTickCount + 1)) || 
	        (((i - 1) % nTicksPerLabel) == 0))
	    {

	      // i is always at least 1 here, so only the upper bound check has any effect. It guards
	      // against axisPoints having been built with a different tick count than the current one.
	      if(i < 0 || i > axisPoints.length) continue;
	      AxisPoint pt = axisPoints[i-1];
	      if(pt == null) continue;
	      
	      int x;
        switch(nOrientation)
        {
          case DIRECTION_LEFT:
	          
        	int stringWidth = AppletUIUtilities.getStringWidth(font, pt.getFormattedValue());
            int maxHeight = GUIUtilities.getMaxFontHeight(getFont());
            if (bShowTicks) 
            	x = (rectLimits.x + rectLimits.width) - AXIS_SPACING - MAJOR_TICK_SIZE - AXIS_PADDING;
            else
            	x = (rectLimits.x + rectLimits.width) - AXIS_PADDING - AXIS_SPACING;
            
            // Vertical axes count up from the bottom edge, so tick 1 (the minimum) sits at the
            // bottom. The tick loops in drawAxis step down from the top edge with the same
            // dSpacing; the end ticks coincide only because the spacing is symmetric.
            y = (rectLimits.y + rectLimits.height) - (int)(dSpacing * (i-1));
            
            if(labelRotation == 0){
            	x -= stringWidth;
            	y += maxHeight/2;
            }else{
            	//adjust x position for the rotation.
            	double radians = Math.toRadians(labelRotation * (180 / Math.PI));
            	double sin = Math.sin(radians);
            	double cos = Math.cos(radians);
            	
            	// Positive rotation shifts the label left by half its width times sin; negative
            	// rotation shifts it by width/1.5 times cos. Both values use abs, so the shift is
            	// always to the left, away from the plot.
            	if(labelRotation > 0){
	            	x = (int)(x - Math.abs((stringWidth / 2) * sin));
            	}else{
            		x = (int)(x - Math.abs((stringWidth / 1.5) * cos));
            	}
            			
            	chart.getLogger().debug("x: " + x + ", y: " + y + ", rot: " + labelRotation 
            			+ ",sin: " + sin + ",cos: " + cos);
            }
            
            break;
            
          case DIRECTION_RIGHT:
	          
            stringWidth = AppletUIUtilities.getStringWidth(getFont(), pt.getFormattedValue());
            if (bShowTicks) 
            	x = rectLimits.x + AXIS_SPACING + MAJOR_TICK_SIZE + AXIS_PADDING + stringWidth;
            else
            	x = rectLimits.x + AXIS_PADDING + stringWidth + AXIS_SPACING;
            
            y = (rectLimits.y + rectLimits.height) - (int)(dSpacing * (i-1));
            // Drawn text is placed by its baseline, so adding half the font height centres the
            // label on its tick.
            y += ((nLabelHeight)/2);
            break;
            
          case DIRECTION_DOWN:
	          
            if(pt.getRotationAngle() == 0)
            	x = rectLimits.x + (int)(dSpacing * (i-1));
            else
            	x = rectLimits.x + (int)(dSpacing * (i-1));
            
            if (bShowTicks) 
            	y = rectLimits.y + AXIS_SPACING + MAJOR_TICK_SIZE + AXIS_PADDING;
            else 
            	y = rectLimits.y + AXIS_PADDING + AXIS_SPACING;
            
            y += (nLabelHeight / 2);
            break;
            
          default:
            x = 0;
            y = 0;
            break;
        }

        pt.setX(x);
        pt.setY(y);
        pt.setRotationAngle(labelRotation);
	      pt.calculateShape(g, font);
	      //update the axisPoints array with point to detect hover facilities
	      axisPoints[i-1] = pt;
	      drawnValueCounter++;
	      
	    }
	  }
  }
  
  /**
 * Paints the component.
 * <p/>
 *
 * @param g the g
 **/
  @Override
  public void paintComponent(Graphics g)
  {
  	Graphics2D g2 = (Graphics2D)g;
    // Render speed is requested over quality because the axis is repainted often.
    g2.setRenderingHint(RenderingHints.KEY_RENDERING, 
        RenderingHints.VALUE_RENDER_SPEED);
        
    super.paintComponent(g);
    drawAxis(g);
  }
  
  /**
  * Draws the axis labels, ticks and component values
  */
  public void drawAxis(Graphics g){
  	int BAR_MARGIN_SPACING = chart.getBarMarginSpacing();
  	int datasetIndex = getDatasetIndex();
  	axisLabelStrings = null;

  	//adjusts the colour of the elements depending on the lab's settings for the pen colour
  	Color penColor = Color.black;
  	int nLabelHeight = GUIUtilities.getMaxFontHeight(font);
  	
  	// For pen index 1 and above, the pen colour is used if bUsePenColor is set; otherwise the
  	// label colour is used. An index of 0 or less always uses the label colour.
  	if(datasetIndex > 0){
	  	if(bUsePenColor){
	  		penColor = chart.getPenColor(datasetIndex);
	  	}else{
	  		penColor = colorLabel;
	  	}
  	}else{
  		penColor = colorLabel;
  	}

  	//check if the showAxisLabel flag is set
  	if(showAxisLabel){
  		String al = null;
  		// Only vertical axes take the tag name as their title. The result is stored through
  		// setAxisLabel, so with the flag on it replaces any label that was set by hand.
  		if(isVerticalAxis() && useTagAsAxisLabel){
	  		// if we're showing the axis label and this is a tag related axis, try to get the axis' tag name for this axis
  			al = chart.getTagName(datasetIndex);
  		}else{
  			// otherwise use the axis label already set
  	  	al = getAxisLabel();
	  	}
  		
  		setAxisLabel(al);

  	}
  	
    Rectangle rectLimits = getBounds();
    double dSpacing = 0;

    if (isHorizontalAxis())
      dSpacing = (double)rectLimits.width / (double)nMajorTickCount;
    else
      dSpacing = (double)rectLimits.height / (double)nMajorTickCount;
    
    // Each major interval is split into nMinorTickCount parts. The loops below draw
    // nMinorTickCount-1 minor ticks between two major ticks. A zero count makes this spacing
    // infinite, but in that case the loops draw nothing.
    double dMinorSpacing = dSpacing / (double)nMinorTickCount;
    int nMajorTickSize = MAJOR_TICK_SIZE;

    g.setFont(font);
    
    int drawnValueCounter = 0;
    for (int i = 1; i <= (nMajorTickCount + 1); i++) {
    	
    	if (bShowLabels)
    	{
    		if(drawnValueCounter > -1 && drawnValueCounter < axisPoints.length){
		      // The index is i-1, not drawnValueCounter. The counter only bounds the loop against
		      // the array length, so a label is drawn from its own tick slot.
		      AxisPoint pt = axisPoints[i-1];
		      if(pt != null){
		        drawAxisValue((Graphics2D)g, pt, labelRotation, penColor);
		        drawnValueCounter++;
		      }
	      }
    	}
    	
	    if (bShowTicks) 
	    {
	      int x1;
	      int y1;
	      int x2;
	      int y2;

	      g.setColor(colorTick);
	      switch (nOrientation) {
	      case DIRECTION_RIGHT:

	        x1 = rectLimits.x + 1;
	        y1 = rectLimits.y + (int)(dSpacing * (i-1));
	        x2 = rectLimits.x + AXIS_SPACING + MAJOR_TICK_SIZE;
	        y2 = y1;
	        g.drawLine(x1, y1, x2, y2);
	        if(bThreeD) 
	        {
	          g.setColor(colorTickHighlight);
	          y1++;
	          y2++;
	          g.drawLine(x1, y1, x2, y2);
	        }

	        // The last major tick closes the axis, so no minor ticks are drawn after it.
	        if(i < (nMajorTickCount + 1)) 
	        {
	          for (int nMinor = 1; nMinor < nMinorTickCount; nMinor++) 
	          {
	            g.setColor(colorTick);
	            x1 = rectLimits.x + 1;
	            y1 = rectLimits.y + (int)(dSpacing * (i-1)) + (int)(dMinorSpacing * nMinor);
	            x2 = rectLimits.x + AXIS_SPACING + MINOR_TICK_SIZE;
	            y2 = y1;
	            g.drawLine(x1, y1, x2, y2);
	            if(bThreeD) 
	            {
	              g.setColor(colorTickHighlight);
	              y1++;
	              y2++;
	              g.drawLine(x1, y1, x2, y2);
	            }
	          }
	        }
	        break;

	      case DIRECTION_LEFT:

	        x1 = (rectLimits.x + rectLimits.width) - AXIS_SPACING - nMajorTickSize;
	        y1 = rectLimits.y + (int)(dSpacing * (i-1));
	        x2 = (rectLimits.x + rectLimits.width) - 1 - AXIS_SPACING;
	        y2 = y1;
	        g.drawLine(x1, y1, x2, y2);
	        if(bThreeD) 
	        {
	          y1++;
	          y2++;
	          g.setColor(colorTickHighlight);
	          g.drawLine(x1, y1, x2, y2);
	        }
	        if(i < (nMajorTickCount + 1)) 
	        {
	          for (int nMinor = 1; nMinor < nMinorTickCount; nMinor++) {
	            g.setColor(colorTick);
	            x1 = (rectLimits.x + rectLimits.width) - AXIS_SPACING - MINOR_TICK_SIZE;
	            y1 = rectLimits.y + (int)(dSpacing * (i-1)) + (int)(dMinorSpacing * nMinor);
	            x2 = (rectLimits.x + rectLimits.width)-1-AXIS_SPACING;
	            y2 = y1;
	            g.drawLine(x1, y1, x2, y2);
	            if(bThreeD) {
	                g.setColor(colorTickHighlight);
	                y1++;
	                y2++;
	                g.drawLine(x1, y1, x2, y2);
	            }
	          }
	        }
	        break;

	      case DIRECTION_DOWN:

	        x1 = rectLimits.x + (int)(dSpacing * (i-1));
	        y1 = rectLimits.y + AXIS_SPACING + 1;
	        x2 = rectLimits.x + (int)(dSpacing * (i-1));
	        y2 = rectLimits.y + AXIS_SPACING + nMajorTickSize;
	        g.drawLine(x1, y1, x2, y2);
	        if(bThreeD) 
	        {
	          g.setColor(colorTickHighlight);
	          x1++;
	          x2++;
	          g.drawLine(x1, y1, x2, y2);
	        }

	        if(i < (nMajorTickCount + 1)) 
	        {
	          for (int nMinor = 1; nMinor < nMinorTickCount; nMinor++) {
	              g.setColor(colorTick);
	              x1 = rectLimits.x + (int)(dSpacing * (i-1)) + (int)(dMinorSpacing * nMinor);
	              y1 = rectLimits.y + AXIS_SPACING + 1;
	              x2 = rectLimits.x + (int)(dSpacing * (i-1)) + (int)(dMinorSpacing * nMinor);
	              y2 = rectLimits.y + AXIS_SPACING + MINOR_TICK_SIZE;
	              g.drawLine(x1, y1, x2, y2);
	              if(bThreeD) {
	                  g.setColor(colorTickHighlight);
	                  x1++;
	                  x2++;
	                  g.drawLine(x1, y1, x2, y2);
	              }
	          }
	        }
	        break;

	      default:
	            x1 = 0;
	            y1 = 0;
	            x2 = 0;
	            y2 = 0;
	      break;
	      }
	    }
    }
    
    if(isHorizontalAxis() && chart.isShowXAxisLabel())
  	{
  		drawAxisLabelText(g, chart.getXAxisLabelColor(), font);
  	}
  	
  	if(isVerticalAxis() && chart.isShowYAxisLabel()){
  		// because this is a y axis,
  		// if the lab is set to use the tag color(isUsePenColor == true), then set color to pen color
  		// otherwise use the chart's specified chart color for y axis label.
  		Color col = Color.BLACK;
  		if(!bUsePenColor){
  			col = chart.getYAxisLabelColor();
  		}else{
  			col = chart.getPenColor(getDatasetIndex());
  		}
  		
  		drawAxisLabelText(g, col, font);
  	}
    
    
  	int nChartType = chart.getEnumeratedChartType();
  	if (nChartType != ChartConstants.HORIZONTAL_BAR_CHART_TYPE && nChartType != ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE)
  	{
    	//if this is an x-axis, draw a value for each data point
	    if (chart.getAxisLabelColumnCount() > 0 && isHorizontalAxis())
	    {
	    	LHTransformer transformer = chart.getTransformer();
	    	transformer.calculateScaling();
        // The points and labels always come from dataset 1, whichever pen is selected.
        int nDatapoints = chart.getYDataset(1).getNumberOfDataPoints();
        // The array is created fresh for each paint but nothing is ever stored in it; line 1363
        // clears it first.
        axisLabelStrings = new AxisPoint[nDatapoints];
        for (int i=1; i<=nDatapoints; i++)
	      {
	        String strBarValue = chart.getYDataset(1).getAxisLabelValue(i);
	        int x = rectLimits.x + transformer.transformX(chart.getRawXDataValueAt(1, i-1));
	        int labelLength = AppletUIUtilities.getStringWidth(font, strBarValue);
	        x = x - (labelLength / 2);
	        int y = rectLimits.y;
	        // The per-point labels go below the ticks and the value labels, with one extra row of
	        // padding plus font height. getDisplayHeight reserves this row when
	        // getAxisLabelColumnCount is above 0.
	        if (bShowTicks) y += nMajorTickSize + AXIS_SPACING;
	        if (bShowLabels) y+= AXIS_PADDING + nLabelHeight;
	        y += AXIS_PADDING + nLabelHeight;
	        
	        //shift the label left until it fits within the chart width
	        while(true){
	        	if((x + labelLength) >= chart.getWidth()){
	        		x--;
	        	}else{
	        		break;
	        	}
	        }
	        
	        if (x < 0){
	        	x = 0;
	        }
	        
	        g.setFont(font);
	        g.setColor(colorLabel);
	        g.drawString(strBarValue, x+1, y);
	      }
	    }
	    
	  	// draws custom labels
	    drawCustomLabels(g, BAR_MARGIN_SPACING, 0, 0);
  	}
  }

  public AxisPoint[] axisLabelStrings = null;
  
  
  /**
  * Draws the axis value(text and shape)
  */
  protected void drawAxisValue(Graphics2D g, AxisPoint pt, 
  	double thetaRotation, Color penColor){
  	int iX = pt.getX();
  	int iY = pt.getY();
  	
  	g.setColor(penColor);
  	
  	String labels[] = pt.getMultilineFormattedValue();
  	
  	// if this is an x axis, center the label for no rotation
    if (isHorizontalAxis() && labelRotation == 0) {
    	// Unrotated horizontal labels are centred on their tick by shifting left half the width of
    	// the first line.
    	iX = iX - AppletUIUtilities.getStringWidth(font, labels[0])/2;
    }
    
    // Two lines are painted only when the point both splits into more than one line and is flagged
    // multiline.
    if(labels.length > 1 && pt.isMultiline()){
    	paintDiagonalText(labels[0], labels[1], g, iX, iY, labelRotation, true);
    }else{
    	paintDiagonalText(labels[0], g, iX, iY, labelRotation, true);
    }
    	
    	
  }
  
  /**
  * Get the dataset for this axis
  */
  protected LHDataset getDataset(){
  	return chart.getYDataset(getDatasetIndex());
  }
  
  /**
  * Get the pen index associated with this axis
  */
  protected int getDatasetIndex(){
  	// For chart types 10, 11 and 12, the horizontal axis is bound to dataset 1. Otherwise, with
  	// several Y axes, assignedPen wins unless it is -1, and -1 falls back to the selected pen.
  	int nChartType = chart.getEnumeratedChartType();
  	
  	// for these chart types the horizontal axis
  	// uses the first dataset
  	if(isHorizontalAxis() && (nChartType == ChartConstants.XY_CHART_TYPE || 
  			nChartType == ChartConstants.XYREGRESSION_CHART_TYPE || nChartType == ChartConstants.REGRESSION_CHART_TYPE)){
  		return 1;
  	}
  	
  	if(chart.hasMultipleYAxes()){
  		if(assignedPen == -1)
  			return chart.getSelectedPen();
  		else
  			return assignedPen;
  	}else{
  		return chart.getSelectedPen();
  	}
  }
  
  
  /**
	 * Draws custom labels.
	 * <p/>
	 * 
	 * @param g the graphics context
	 * @param nMarginSpacing the gap surrounding the axis labels
	 * @param nGroupSpacing the gap between each bar group
	 * @param nBarSpacing the spacing between bars (unused)
	 **/
  protected void drawCustomLabels(Graphics g, int nMarginSpacing, int nGroupSpacing, int nBarSpacing){
  	Rectangle rectLimits = getBounds();
  	int nAvailableWidth = rectLimits.width - (2*nMarginSpacing) - nGroupSpacing;
  	
  	if(nCustomLabels > 0)
  	{
  		// The width is split into equal cells, one per custom label, and each label is centred in
  		// its cell. For example, width 300, margin 10 and 4 labels give cells of 70, with centres
  		// at x+45, x+115 and so on.
  		int nLabelSpacing = nAvailableWidth / nCustomLabels;
		    int iLabelY = getCustomLabelY();
		    
		    // nCustomLabels equals the length of strCustomLabelItems after setCustomLabels resizes
		    // it, so this index stays in range.
		    for (int i=0; i<nCustomLabels; i++)
		    {	
		    	int iLabelX = rectLimits.x + nMarginSpacing + nGroupSpacing / 2 +
		                (i * nLabelSpacing) + (nLabelSpacing/2) -
		                (AppletUIUtilities.getStringWidth(font, 
		                                   strCustomLabelItems[i])/2);
		      g.setFont(font);
		      g.setColor(colorCustomLabel);
		      g.drawString(strCustomLabelItems[i] , iLabelX+1, iLabelY);
		    }
  	}
  }
  
  
  /**
	 * Gets custom label y.
	 * <p/>
	 * 
	 * @return the int that represents the y position along this axis.
	 **/
	protected int getCustomLabelY()
	{
		Rectangle rectLimits = getBounds();
		// Custom labels are drawn on the bottom edge of the axis bounds. getDisplayHeight reserves
		// one row of font height plus padding for them.
		return (rectLimits.y + rectLimits.height);
	}
  
	public String getFormattedValue(double dValue){
	
		int nChartType = chart.getEnumeratedChartType();
		
		String sResult;
		// date/time value types
		if ((nAxisValueType == Types.TIMESTAMP) || (nAxisValueType == Types.DATE) || (nAxisValueType == Types.TIME))
		{
			Date dateValue = new Date();
			dateValue.setTime((long)dValue);
			sResult = "";
			boolean useLocalFormatting = false;
			if (!strDateFormat.equals(""))
			{
				sResult = sResult + df.format(dateValue);
				useLocalFormatting = true;
			}
			if (!strTimeFormat.equals(""))
			{
				// The space is added only when a date part is already present, so a time-only
				// pattern gives no leading space.
				if (!strDateFormat.equals("")) sResult += " ";
				sResult = sResult + tf.format(dateValue);
				useLocalFormatting = true;
			}
			if(!useLocalFormatting)
			{
				sResult = sResult + chart.getDateTimeFormatter().format(dateValue);
			}
		}
		else
		{
			NumberFormat nf = chart.getNumberFormatInstance();
			LHDataset d = chart.getYDataset(chart.getSelectedPen());
			
			// for these chart types the horizontal axis
			// uses the first dataset
			if(isHorizontalAxis() && (nChartType == ChartConstants.XY_CHART_TYPE || 
	  			nChartType == ChartConstants.XYREGRESSION_CHART_TYPE || nChartType == ChartConstants.REGRESSION_CHART_TYPE)){
		  		d = chart.getYDataset(1);
		  	}
			
			// if the axis format is empty/null, use the datasets decimal places (if dataset exists)
			// or default to 2 decimals
			if(StringUtil.isNullOrEmpty(strNumberFormat)){
				
				if(d != null){
					nf.setMinimumFractionDigits(d.getDecimals());
					nf.setMaximumFractionDigits(d.getDecimals());
				}else{
					nf.setMinimumFractionDigits(2);
					nf.setMaximumFractionDigits(2);					
				}
			}else{
				nf = chart.getDecimalFormatInstance();
				((DecimalFormat)nf).applyPattern(strNumberFormat);
			}
			
			sResult = nf.format(dValue);
		}
		
		return sResult;
	}
	
	protected int selectedPen = -1;
	
	public void setSelectedPen(int i){
		selectedPen = i;
	}
	
	
	public int getAssignedPen() {
		return assignedPen;
	}
	
	public void setAssignedPen(int assignedPen) {
		this.assignedPen = assignedPen;
	}
	
	
	/**
	 * Checks if is use tag as axis label.
	 * 
	 * @return true, if using the tag as the axis label
	 */
	public boolean isUseTagAsAxisLabel(){
		return useTagAsAxisLabel;
	}
	
	/**
	 * @param useTagAsAxisLabel the useTagAsAxisLabel to set
	 */
	public void setUseTagAsAxisLabel(boolean useTagAsAxisLabel) {
		this.useTagAsAxisLabel = useTagAsAxisLabel;
	} 
	
	/**
	 * @return the largest shape width
	 */
	@Override
	public int getLargestShapeWidth(){
		// -1 means the width has not been measured yet. Calling getDisplayWidth is expected to
		// fill it in through the label measurement.
		if (largestShapeWidth == -1) {
			getDisplayWidth();
		}
		return largestShapeWidth;
	}
	
	public int getLargestShapeHeight() {
		return largestShapeHeight;
	}
	
	@Override
	protected int getTickAndSpacingSize() {
		// This must match the tick and padding offsets used in translatePoints for left and right
		// axes.
		return LHAxis.MAJOR_TICK_SIZE + LHAxis.AXIS_SPACING + LHAxis.AXIS_PADDING;
	}

	@Override
	public AxisPoint getLastAxisPoint()
	{
		if (axisPoints != null && axisPoints.length > 0) {
			// The scan runs from the end because the end slots may be null when labels are hidden.
			// It returns the highest-value label that was built.
			for(int i= axisPoints.length -1, n = 0; i >= n; i--) {
				AxisPoint pt = axisPoints[i];
				if (pt != null) {
					return pt;
				}
			}
		}
		return null;
	}
	
	public int getLastAxisPointWidth()
	{
		AxisPoint pt = getLastAxisPoint();
		if (pt == null) {
			return 0;
		}
		
		chart.getLogger().debug("last axis point: " + pt);
		
		return pt.getShape().getBounds().width;
	}

	public boolean isAllowMultiline(){
		return allowMultiline;
	}
	
	public void setAllowMultiline(boolean val){
		this.allowMultiline = val;
	}
	
}
