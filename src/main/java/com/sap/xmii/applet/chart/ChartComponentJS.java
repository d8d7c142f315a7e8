/*
 * Declares the contract a chart component offers on top of BaseChartComponentJS. It covers reading
 * and writing display settings (title, fonts, axes, grids, legend, markers, gauge and bar
 * geometry, colors, menu enablement), per-tag and per-pen indexed properties, data point lookup,
 * and zoom and scroll operations. Most settings come as setter and getter pairs. Some setters here
 * have no getter in this interface, such as setShowLegend and setValueColumns, and some getters
 * have no setter, such as getChartWidth. So callers cannot always read a value back through this
 * type alone.
 */
package com.sap.xmii.applet.chart;

import java.awt.Color;
import java.awt.Font;

/**
 * Every member is abstract, so all state, defaults and validation live in the implementing class.
 */
public interface ChartComponentJS extends BaseChartComponentJS
{
    /**
     * Column settings are plain Strings in this contract, and getFieldSeparator is a separate
     * String setting; no parsing or checking of their content is expressed here.
     */
    String getDescriptionColumns();

    String getFieldSeparator();

    String getDatalinkColumns();

    String getAxisLabelColumns();

    String getLabelColumns();

    long getChartWidth();

    /**
     * Gauge angles are ints; their unit and allowed range are not fixed by this interface.
     */
    int getGaugeStartAngle();

    int getGaugeSweepAngle();

    /**
     * Tag-indexed accessors take a tag number; the valid range of that number and the result
     * outside it are decided by the implementation.
     */
    String getTagName(int tagNumber);

    String getTagDescription(int tagNumber);

    String getSelectedTagName();

    boolean isLegendUsePenColor();

    Color getLegendSelectionBorderColor();

    int getSelectedPen();

    /**
     * Per-tag scaling and decimals are declared next to their global counterparts further down
     * (getGlobalMinRange, getGlobalMaxRange, getGlobalDecimals, isGlobalAutoScale).
     */
    boolean isAutoScale(int tagNum);

    double getMinRange(int tagNum);

    int getDecimals(int tagNum);

    /**
     * The effective range getters are separate methods from getMinRange and getMaxRange, and this
     * contract does not tie their values together.
     */
    double getEffectiveMinRange(int tagNum);

    double getEffectiveMaxRange(int tagNum);

    double getMaxRange(int tagNum);

    boolean isGlobalServerScaling();

    /**
     * Points are addressed by pen and point number; getNumberOfDataPoints takes the same pen
     * number argument.
     */
    double getXDataValueAt(int penNumber, int pointNumber);

    /**
     * The third argument selects which datalink column to read, and the value comes back as a
     * String rather than a number.
     */
    String getDatalinkValue(int penNumber, int pointNumber, int selectedDatalinkColumn);

    int getTagCount();

    int getNumberOfDataPoints(int penNumber);

    int getLastSelectedPoint();

    int getLastSelectedTag();

    boolean isInterpolateLines();

    /**
     * Takes no arguments, so it acts only on state the implementation already holds.
     */
    void zoomToCursor();

    int getGlobalDecimals();
    String getMaxRangeColumn();

    double getGlobalMaxRange();

    /**
     * The parameters are named i and pointCount here, unlike the penNumber and pointNumber of
     * getXDataValueAt.
     */
    double getYDataValueAt(int i, int pointCount);

    /**
     * The zoom bounds have setters near zoomFullScale and zoomBox, so a zoom window can be read
     * and written directly.
     */
    double getXAxisZoomMin();

    double getXAxisZoomMax();

    double getYAxisZoomMax();

    double getYAxisZoomMin();

    String getAxisValueColumn();

    String getCustomLabels();

    String getLegendDescriptionLabel();

    boolean isLegendShowTagName();

    boolean isLegendShowTagDescription();

    String getMinRangeColumn();

    double getGlobalMinRange();
    Color getPenColor(int pen);

    int getXAxisMinorTickCount();

    int getXAxisMajorTickCount();

    int getVerticalGridLineCount();

    int getHorizontalGridLineCount();

    boolean isShowVerticalGrid();

    Color getVerticalGridColor();

    Color getChartBackgroundColor();

    boolean isShowLines();

    boolean isLegendShowValues();

    boolean isLegendOnTop();

    int getBarSpacing();

    int getBarGroupSpacing();

    int getBarMarginSpacing();

    boolean isThreeD();

    boolean isIncludeValueInLabel();

    /**
     * Marker style is an int; ChartConstants in this package defines MARKER_NONE (0) through
     * MARKER_CROSS (6) with matching labels in MARKER_STYLES.
     */
    int getMarkerStyle();

    Color getChartBorderColor();

    boolean isEnableDisplayTemplateLoad();

    boolean isEnableQueryTemplateLoad();

    boolean isEnableQueryTemplateSave();

    boolean isEnableAutoRefresh();

    boolean isEnableDisplayProperties();

    boolean isEnableDisplayTemplateSave();

    boolean isEnableLegendClick();

    /**
     * Pen type travels as a String here and in setPenType; ChartConstants lists the names Default,
     * Line, Marker, Bar and StackedBar in CUSTOMPEN_TYPES.
     */
    String getPenType(int penNumber);

    Color getCustomLabelColor();

    int getPenMarkerStyle(int i);

    boolean isShowHorizontalGrid();

    boolean isGlobalAutoScale();

    Color getHorizontalGridColor();

    int getXAxisWidth();

    /**
     * Many visibility setters in this block have no matching getter in this interface.
     */
    void setShowLegend(boolean showLegend);

    void setShowTitle(boolean showTitle);

    void setShowVerticalGrid(boolean showVerticalGrid);

    void setShowHorizontalGrid(boolean showHorizontalGrid);

    void setShowXAxis(boolean showAxis);

    void setShowYAxis(boolean showYAxis);

    void setShowTagDescription(boolean showTagDescription);

    void setShowTimeControl(boolean showTimeControl);

    void setYAxisShowTicks(boolean yAxisShowTicks);

    boolean isYAxisShowTicks();

    void setYAxisShowLabels(boolean yAxisShowLabels);

    void setXAxisShowTicks(boolean xAxisShowTicks);
    boolean isXAxisShowTicks();

    void setXAxisShowLabels(boolean xAxisShowLabels);

    void setYAxisMajorTickCount(int yAxisMajorTickCount);

    void setXAxisMajorTickCount(int xAxisMajorTickCount);

    void setYAxisMinorTickCount(int yAxisMinorTickCount);

    void setXAxisMinorTickCount(int xAxisMinorTickCount);

    void setYAxisTicksPerLabel(int yAxisTicksPerLabel);

    void setXAxisTicksPerLabel(int xAxisTicksPerLabel);

    void setXAxisLabelDepth(int xAxisLabelDepth);

    void setYAxisWidth(int yAxisWidth);

    void setXAxisWidth(int width);

    /**
     * Fonts can be set piece by piece through size, style and face, or whole through the Font
     * setters below; this contract does not define how the two forms interact, so check the
     * implementation before mixing them.
     */
    void setTitleFontSize(int titleFontSize);

    void setTitleFontStyle(int titleFontStyle);

    void setTitleFontFace(String titleFontFace);

    void setLegendFontSize(int legendFontSize);

    void setLegendHeight(int legendHeight);

    void setLegendFontStyle(int legendFontStyle);

    void setLegendFontFace(String legendFontFace);

    void setXAxisFontSize(int xAxisFontSize);

    void setXAxisFontStyle(int xAxisFontStyle);

    void setXAxisFontFace(String xAxisFontFace);

    void setYAxisFontSize(int yAxisFontSize);

    void setYAxisFontStyle(int yAxisFontStyle);

    void setYAxisFontFace(String yAxisFontFace);

    void setXAxisFont(Font xAxisFont);

    void setYAxisFont(Font yAxisFont);

    void setLegendFont(Font legendFont);

    void setTitleFont(Font titleFont);

    void setLegendWidth(int legendWidth);

    void setHorizontalGridColor(Color horizontalGridColor);

    void setVerticalGridColor(Color verticalGridColor);

    void setHorizontalGridLineCount(int horizontalGridLineCount);

    void setVerticalGridLineCount(int verticalGridLineCount);

    void setGaugeStartAngle(int gaugeStartAngle);

    void setGaugeSweepAngle(int gaugeSweepAngle);

    void setBarSpacing(int barSpacing);

    void setBarGroupSpacing(int barGroupSpacing);

    void setBarMarginSpacing(int barMarginSpacing);

    void setMarkerSize(int markerSize);

    void setShowLines(boolean showLines);

    void setInterpolateLines(boolean interpolateLines);

    void setMarkerStyle(int markerStyle);

    void setLegendBackgroundColor(Color legendBackgroundColor);

    void setLegendBorderColor(Color legendBorderColor);

    void setLegendSelectionBorderColor(Color legendSelectionBorderColor);

    void setXAxisTickColor(Color xAxisTickColor);

    void setXAxisTickHighlightColor(Color xAxisTickHighlightColor);

    void setXAxisLabelColor(Color xAxisLabelColor);

    void setCustomLabelColor(Color customLabelColor);

    void setXAxisThreeD(boolean xAxisThreeD);

    void setXAxisNumberFormat(String xAxisNumberFormat);

    /**
     * Axis ranges are raw doubles, and nothing in this contract requires the minimum to be below
     * the maximum.
     */
    void setXAxisMinRange(double xAxisMinRange);

    void setXAxisMaxRange(double xAxisMaxRange);

    void setYAxisTickColor(Color yAxisTickColor);

    void setYAxisTickHighlightColor(Color yAxisTickHighlightColor);

    void setYAxisLabelColor(Color yAxisLabelColor);

    void setYAxisThreeD(boolean yAxisThreeD);

    void setYAxisNumberFormat(String yAxisNumberFormat);

    void setYAxisMinRange(double yAxisMinRange);

    void setYAxisMaxRange(double yAxisMaxRange);

    void setTitle(String title);

    void setTitleColor(Color titleColor);

    void setMainBackgroundColor(Color mainBackgroundColor);

    void setChartBackgroundColor(Color chartBackgroundColor);

    void setMainBorderColor(Color mainBorderColor);

    void setChartBorderColor(Color chartBorderColor);

    void setThreeD(boolean threeD);

    void setLabelColumns(String label);

    void setValueColumns(String values);

    void setDescriptionColumns(String description);

    void setDatalinkColumns(String datalinks);

    void setAxisLabelColumns(String axisLabelColumns);

    void setAxisValueColumn(String axisValueColumn);

    void setMinRangeColumn(String minRangeColumn);

    void setMaxRangeColumn(String maxRangeColumn);

    void setIncludeValueInLabel(boolean includeValueInLabel);

    void setFieldSeparator(String fieldSeparator);

    void setCustomLabels(String customLabels);

    /**
     * Reports per tag number whether a tag is assigned; it can be checked before using the other
     * tag-indexed getters.
     */
    boolean isTagAssigned(int tagNumber);

    void setPenColor(int index, Color color);

    void setMinRange(int tagNumber, double minRange);

    void setMaxRange(int tagNumber, double maxRange);
    void setDecimals(int tagNumber, int decimals);
    void setUseServerScaling(int tagNumber, boolean serverScaling);
    boolean isUseServerScaling(int tagNumber);

    void setPenType(int pen, String penType);
    void setPenMarkerStyle(int pen, int markerStyle);

    /**
     * The chart type is passed by name; in ChartConstants the numeric codes are one above the
     * array position, e.g. "Line" sits at index 0 of CHART_TYPES while LINE_CHART_TYPE is 1, and
     * "Area" sits at index 19 while AREA_CHART_TYPE is 20.
     */
    void setChartType(String chartType);

    void setShowMouseTracking(boolean showMouseTracking);

    void setShowMouseTrackingTagName(boolean showMouseTrackingTagName);
    boolean isShowMouseTrackingTagName();

    void setShowMouseTrackingXValue(boolean showMouseTrackingXValue);
    boolean isShowMouseTrackingXValue();

    void setShowMouseTrackingYValue(boolean showMouseTrackingYValue);
    boolean isShowMouseTrackingYValue();

    void setShowMouseTrackingDatalinkValue(boolean showMouseTrackingDatalinkValue);
    boolean isShowMouseTrackingDatalinkValue();

    void setShowMouseTrackingValues(boolean showMouseTrackingValues);
    boolean isShowMouseTrackingValues();
    
    boolean isShowMouseTrackingBackground();
    void setShowMouseTrackingBackground(boolean showTracking);

    void setShowScooter(boolean showScooter);
    boolean isShowScooter();

    void setZeroBasedCenterline(boolean zeroBasedCenterline);
    boolean isZeroBasedCenterline();

    void setLegendOnTop(boolean legendOnTop);

    void setLegendShowValues(boolean legendShowValues);

    void setLegendShowTagName(boolean showTagNames);

    void setLegendShowTagDescription(boolean showDescription);

    void setLegendUsePenColor(boolean legendUsePenColor);

    void setLegendLabelColor(Color legendLabelColor);

    void setLegendDescriptionLabel(String legendDescriptionLabel);

    void setYAxisUsePenColor(boolean yAxisUsePenColor);
    boolean isYAxisUsePenColor();

    void setUseScreenResolution(boolean useScreenResolution);
    boolean isUseScreenResolution();

    /**
     * Global scaling, range and decimal settings sit beside the per-tag ones, each with its own
     * boolean flag such as setUseGlobalRanges and setUseGlobalDecimals.
     */
    void setGlobalAutoScale(boolean globalAutoScale);

    void setZeroBasedScale(boolean zeroBasedScale);

    boolean isZeroBasedScale();

    void setGlobalServerScaling(boolean globalServerScaling);

    void setGlobalMinRange(double globalMinRange);

    void setGlobalMaxRange(double globalMaxRange);

    void setUseGlobalRanges(boolean useGlobalRanges);
    boolean isUseGlobalRanges();

    void setGlobalDecimals(int globalDecimals);

    void setUseGlobalDecimals(boolean useGlobalDecimals);
    boolean isUseGlobalDecimals();

    void zoomFullScale();

    /**
     * Takes only X bounds; the Y zoom window is set separately through setYAxisZoomMin and
     * setYAxisZoomMax.
     */
    void zoomBox(double xMin, double xMax);

    void setXAxisZoomMin(double xAxisZoomMin);

    void setXAxisZoomMax(double xAxisZoomMax);

    void setYAxisZoomMin(double yAxisZoomMin);

    void setYAxisZoomMax(double yAxisZoomMax);

    /**
     * Both arguments are doubles, the first named pixels and the second named i.
     */
    void scrollBox(double pixels, double i);

    /**
     * Each enable flag is a separate boolean setter; only some of them (template load and save,
     * auto refresh, display properties, legend click) have getters declared above.
     */
    void setEnableItemSelection(boolean enableItemSelection);

    void setEnableDoubleClickRefresh(boolean enableDoubleClickRefresh);

    void setEnableAutoRefresh(boolean enableAutoRefresh);

    void setEnableMenu(boolean enableMenu);

    void setEnableDisplayTemplateLoad(boolean enableDisplayTemplateLoad);

    void setEnableDisplayTemplateSave(boolean enableDisplayTemplateSave);

    void setEnableQueryTemplateLoad(boolean enableQueryTemplateLoad);

    void setEnableQueryTemplateSave(boolean enableQueryTemplateSave);

    void setEnableSaveAs(boolean enableSaveAs);

    void setEnableShowDetail(boolean enableShowDetail);

    void setEnableQueryProperties(boolean enableQueryProperties);

    void setEnableDisplayProperties(boolean enableDisplayProperties);

    void setEnableLegendClick(boolean enableLegendClick);

    boolean isUpdateDataOnZoom();
    void setUpdateDataOnZoom(boolean updateDataOnZoom);
    boolean isShowTagDescription();

    /**
     * Violation marker colors are stored per pen number, like the pen colors set through
     * setPenColor.
     */
    void setViolationMarkerColor(int penNumber, Color markerColor);
    Color getViolationMarkerColor(int penNumber);

    /**
     * Each specification limit can be given both as a column name and as a fixed double value, and
     * each has its own line color.
     */
    void setAllowSpecificationLimitAlarm( boolean allowAlarm );
    boolean isAllowSpecificationLimitAlarm();

    String getUpperLimitColumn();
    void setUpperLimitColumn( String col );

    String getCenterLimitColumn();
    void setCenterLimitColumn( String col );

    String getLowerLimitColumn();
    void setLowerLimitColumn( String col );

    void setUpperLimit( double limit );
    double getUpperLimit();

    void setUpperLimitLineColor( Color clr );
    Color getUpperLimitLineColor();

    void setCenterLimit( double limit );
    double getCenterLimit();

    void setCenterLimitLineColor( Color clr );
    Color getCenterLimitLineColor();

    void setLowerLimit( double limit );
    double getLowerLimit();

    void setLowerLimitLineColor( Color clr );
    Color getLowerLimitLineColor();

    /**
     * Limit line thickness is a float and style an int; units and accepted style codes are left to
     * the implementation.
     */
    void setLimitLinesThickness( float thickness );
    float getLimitLinesThickness();

    void setLimitLinesStyle( int style );
    int getLimitLinesStyle();

    // 'Is Within Limits' region colors
    Color getAboveUpperLimitRegionColor();
    void setAboveUpperLimitRegionColor( Color clr );

    Color getUpperLimitToCenterLineRegionColor();
    void setUpperLimitToCenterLineRegionColor( Color clr );

    Color getCenterLineToLowerLimitRegionColor();
    void setCenterLineToLowerLimitRegionColor( Color clr );

    Color getBelowLowerLimitRegionColor();
    void setBelowLowerLimitRegionColor( Color clr );

    void setLegendUseScrollbars(boolean legendUseScrollbars);

    boolean isLegendUseScrollbars();

    /**
     * The boolean getter below uses a get prefix instead of is, so tools that follow the is naming
     * for booleans will not pair it with its setter.
     */
    Color getShowValuesByMarkerColor();

    void setShowValuesByMarkerColor( Color showValuesColor );

    boolean getUseBarColorForValuesMarker();
    void setUseBarColorForValuesMarker( boolean useBarColor );

}
