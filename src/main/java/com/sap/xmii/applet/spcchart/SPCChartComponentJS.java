/*
 * Declares, as an interface extending BaseChartComponentJS, the full set of properties and queries
 * for a chart made of an upper and a lower chart. Most members are setter and getter pairs, and
 * many come as twins prefixed Upper and Lower, one for each chart. Members with no prefix are
 * shared settings: specification limits, subgroup and sample size, data column names, the limit
 * and length of each WE alarm, and the layout of title, legend, axes and menus. Read-only members
 * return calculated or effective limits and per-point data, looked up by an int point index. The
 * interface keeps no state and sets no call order; both belong to the class that implements it.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.BaseChartComponentJS;

import java.awt.Color;

/**
 * Implementers must also supply every member of BaseChartComponentJS. The java.awt.Color import is
 * used only by the color setters and getters below.
 */
public interface SPCChartComponentJS extends BaseChartComponentJS
{
	/**
	 * Subgroup size is an int, while limits and point values elsewhere are doubles. Sample size
	 * has its own pair, setSampleSize and getSampleSize, and its column is named through
	 * setSampleSizeColumn.
	 */
	public abstract void setSubgroupSize(int size);

	public abstract int getSubgroupSize();

	/**
	 * USL, target and LSL are single shared doubles. They are separate properties from the
	 * per-chart user values (setUpperUserUSL and so on), from the read-only getEffective values,
	 * and from the per-point getUpperUSLAt and getLowerUSLAt. How these relate is left to the
	 * implementer.
	 */
	public abstract void setUSL(double newUSL);

	public abstract double getUSL();

	public abstract void setTarget(double newTarget);

	public abstract double getTarget();

	public abstract void setLSL(double newLSL);

	public abstract double getLSL();

	/**
	 * None of the six calculated limits (LCL, CL and UCL for each chart) has a setter here, so
	 * callers can only read them. The settable limits are setUpperLCL, setUpperCL, setUpperUCL and
	 * their Lower twins, declared further down.
	 */
	public abstract double getCalculatedUpperLCL();

	public abstract double getCalculatedUpperCL();

	public abstract double getCalculatedUpperUCL();

	public abstract double getCalculatedLowerLCL();

	public abstract double getCalculatedLowerCL();

	public abstract double getCalculatedLowerUCL();

	/**
	 * The effective LSL, target and USL are read-only and kept apart from getLSL, getTarget and
	 * getUSL. Which of the several limit sources they reflect is not fixed by this interface.
	 */
	public abstract double getEffectiveLSL();

	public abstract double getEffectiveTarget();

	public abstract double getEffectiveUSL();

	/**
	 * Lambda is one double shared by both charts rather than split into Upper and Lower.
	 */
	public abstract void setLambda(double newLambda);

	public abstract double getLambda();

	/**
	 * The box and whisker limits are four independent doubles, each with a getter. The interface
	 * sets no ordering rule among them, such as box limits lying inside whisker limits.
	 */
	public abstract void setBoxUpperLimit(double newBoxUpperLimit);

	public abstract double getBoxUpperLimit();

	public abstract void setBoxLowerLimit(double newBoxLowerLimit);

	public abstract double getBoxLowerLimit();

	public abstract void setWhiskerUpperLimit(
		double newBoxWhiskerUpperWhiskerLimit);

	public abstract double getWhiskerUpperLimit();

	public abstract void setWhiskerLowerLimit(
		double newBoxWhiskerLowerWhiskerLimit);

	public abstract double getWhiskerLowerLimit();

	/**
	 * Sample size and tolerance type are plain ints. Any range check on them belongs to the
	 * implementer.
	 */
	public abstract void setSampleSize(int newSampleSize);

	public abstract int getSampleSize();

	public abstract void setToleranceType(int newToleranceType);

	public abstract int getToleranceType();

	/**
	 * The histogram is set by an int cell count and a boolean sigma-limits switch. The switch is
	 * read back through isHistogramSigmaLimits instead of a get method.
	 */
	public abstract void setHistogramCellCount(int newHistogramCellCount);

	public abstract int getHistogramCellCount();

	public abstract void setHistogramSigmaLimits(
		boolean newHistogramSigmaLimits);

	public abstract boolean isHistogramSigmaLimits();

	/**
	 * Box-whisker type and center type are free Strings, so the compiler checks no allowed values.
	 * An implementer decides what values to accept and how to handle unknown ones.
	 */
	public abstract void setBoxWhiskerType(String newBoxWhiskerType);

	public abstract String getBoxWhiskerType();

	public abstract void setBoxWhiskerCenterType(
		String newBoxWhiskerCenterType);

	public abstract String getBoxWhiskerCenterType();

	/**
	 * The mouse-over and highlight settings name point attributes as Strings. The highlight takes
	 * an attribute name and a value as two separate properties, so a caller may set them in either
	 * order.
	 */
	public abstract void setMouseOverAttributeName(
		String newMouseOverAttributeName);

	public abstract String getMouseOverAttributeName();

	public abstract void setHighlightAttributeName(
		String newHighlightAttributeName);

	public abstract String getHighlightAttributeName();

	public abstract void setHighlightAttributeValue(
		String newHighlightAttributeValue);

	public abstract String getHighlightAttributeValue();

	/**
	 * Each chart has its own control-limit source String and its own flag for calculated limits.
	 * It also has String parameters that are written and read one slot at a time by an int index.
	 * No method reports how many parameter slots exist or what happens for an index outside them.
	 */
	public abstract void setUpperControlLimitSource(String source);

	public abstract String getUpperControlLimitSource();

	public abstract void setUpperControlLimitParam(int index, String value);

	public abstract String getUpperControlLimitParam(int index);

	public abstract void setUpperCalculateControlLimits(boolean newUpperCalculateControlLimits);

	public abstract boolean isUpperCalculateControlLimits();

	/**
	 * This is the lower chart's copy of the upper control-limit source, indexed parameters and
	 * calculate flag, with the same types and shape.
	 */
	public abstract void setLowerControlLimitSource(String source);

	public abstract String getLowerControlLimitSource();

	public abstract void setLowerControlLimitParam(int index, String value);

	public abstract String getLowerControlLimitParam(int index);

	public abstract void setLowerCalculateControlLimits(boolean newLowerCalculateControlLimits);

	public abstract boolean isLowerCalculateControlLimits();

	/**
	 * The specification-limit source is shared by both charts and has indexed String parameters
	 * like the control-limit sources, but it has no calculate flag.
	 */
	public abstract void setSpecificationLimitSource(String source);

	public abstract String getSpecificationLimitSource();

	public abstract void setSpecificationLimitParam(int index, String value);

	public abstract String getSpecificationLimitParam(int index);

	/**
	 * Column settings are plain Strings. The ID, value and attribute setters take a parameter
	 * named cols; the others take a single col.
	 */
	public abstract void setIDColumns(String cols);

	public abstract String getIDColumns();

	public abstract void setValueColumns(String cols);

	public abstract String getValueColumns();

	public abstract void setTimestampColumn(String col);

	public abstract String getTimestampColumn();

	/**
	 * The LSL, target and USL columns are shared. The LCL, CL and UCL columns below are split into
	 * Upper and Lower versions.
	 */
	public abstract void setLSLColumn(String col);

	public abstract String getLSLColumn();

	public abstract void setTargetColumn(String col);

	public abstract String getTargetColumn();

	public abstract void setUSLColumn(String col);

	public abstract String getUSLColumn();

	/**
	 * These are the upper chart's limit columns. The matching Lower trio follows
	 * setSampleSizeColumn.
	 */
	public abstract void setUpperLCLColumn(String col);

	public abstract String getUpperLCLColumn();

	public abstract void setUpperCLColumn(String col);

	public abstract String getUpperCLColumn();

	public abstract void setUpperUCLColumn(String col);

	public abstract String getUpperUCLColumn();

	public abstract void setSampleSizeColumn(String col);

	public abstract void setLowerLCLColumn(String col);

	public abstract String getLowerLCLColumn();

	public abstract void setLowerCLColumn(String col);

	public abstract String getLowerCLColumn();

	public abstract void setLowerUCLColumn(String col);

	public abstract String getLowerUCLColumn();

	public abstract void setAttributeColumns(String cols);

	public abstract String getAttributeColumns();

	/**
	 * A selected point is addressed by an int index on each chart. The ByID setters take a String
	 * ID instead, and getUpperPointByID and getLowerPointByID return an int for a String ID. That
	 * int is the same kind of index the other point methods take.
	 */
	public abstract int getUpperSelectedPoint();

	public abstract int getLowerSelectedPoint();

	public abstract void setUpperSelectedPoint(int point);

	public abstract void setLowerSelectedPoint(int point);

	public abstract void setUpperSelectedPointByID(String id);

	public abstract void setLowerSelectedPointByID(String id);

	public abstract int getUpperPointByID(String id);

	public abstract int getLowerPointByID(String id);

	/**
	 * Toggling suppression takes an int point index on one chart and returns a boolean, not void,
	 * so the caller gets a result back from each toggle.
	 */
	public abstract boolean toggleUpperSuppressionFlag(int point);

	public abstract boolean toggleLowerSuppressionFlag(int point);

	/**
	 * Each chart has ten boolean WE alarm switches: specification limit, alternating, run, control
	 * limit, zone B, inside zone C, outside zone C, trend, zone A and sigma different. Each switch
	 * has a setter and an is-getter.
	 */
	public abstract void setUpperWESpecificationLimitAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWESpecificationLimitAlarmEnabled();

	public abstract void setUpperWEAlternatingAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWEAlternatingAlarmEnabled();

	public abstract void setUpperWERunAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWERunAlarmEnabled();

	public abstract void setUpperWEControlLimitAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWEControlLimitAlarmEnabled();

	public abstract void setUpperWEZoneBAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWEZoneBAlarmEnabled();

	public abstract void setUpperWEInsideZoneCAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWEInsideZoneCAlarmEnabled();

	public abstract void setUpperWEOutsideZoneCAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWEOutsideZoneCAlarmEnabled();

	public abstract void setUpperWETrendAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWETrendAlarmEnabled();

	public abstract void setUpperWEZoneAAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWEZoneAAlarmEnabled();

	public abstract void setUpperWESigmaDifferentAlarmEnabled(boolean enabled);

	public abstract boolean isUpperWESigmaDifferentAlarmEnabled();

	/**
	 * The lower chart repeats the same ten alarm switches, in the same order, with Lower in place
	 * of Upper.
	 */
	public abstract void setLowerWESpecificationLimitAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWESpecificationLimitAlarmEnabled();

	public abstract void setLowerWEAlternatingAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWEAlternatingAlarmEnabled();

	public abstract void setLowerWERunAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWERunAlarmEnabled();

	public abstract void setLowerWEControlLimitAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWEControlLimitAlarmEnabled();

	public abstract void setLowerWEZoneBAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWEZoneBAlarmEnabled();

	public abstract void setLowerWEInsideZoneCAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWEInsideZoneCAlarmEnabled();

	public abstract void setLowerWEOutsideZoneCAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWEOutsideZoneCAlarmEnabled();

	public abstract void setLowerWETrendAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWETrendAlarmEnabled();

	public abstract void setLowerWEZoneAAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWEZoneAAlarmEnabled();

	public abstract void setLowerWESigmaDifferentAlarmEnabled(boolean enabled);

	public abstract boolean isLowerWESigmaDifferentAlarmEnabled();

	/**
	 * Each of the ten alarm kinds has an int limit and an int length with no Upper or Lower
	 * prefix. So while each chart turns an alarm on or off on its own, these two numbers are
	 * single shared properties. The interface gives no valid range for them.
	 */
	public abstract void setWEControlLimitAlarmLimit(int limit);

	public abstract int getWEControlLimitAlarmLimit();

	public abstract void setWEControlLimitAlarmLength(int length);

	public abstract int getWEControlLimitAlarmLength();

	public abstract void setWESpecificationLimitAlarmLimit(int limit);

	public abstract int getWESpecificationLimitAlarmLimit();

	public abstract void setWESpecificationLimitAlarmLength(int length);

	public abstract int getWESpecificationLimitAlarmLength();

	public abstract void setWEAlternatingAlarmLimit(int limit);

	public abstract int getWEAlternatingAlarmLimit();

	public abstract void setWEAlternatingAlarmLength(int length);

	public abstract int getWEAlternatingAlarmLength();

	public abstract void setWERunAlarmLimit(int limit);

	public abstract int getWERunAlarmLimit();

	public abstract void setWERunAlarmLength(int length);

	public abstract int getWERunAlarmLength();

	public abstract void setWETrendAlarmLimit(int limit);

	public abstract int getWETrendAlarmLimit();

	public abstract void setWETrendAlarmLength(int length);

	public abstract int getWETrendAlarmLength();

	public abstract void setWEZoneAAlarmLimit(int limit);

	public abstract int getWEZoneAAlarmLimit();

	public abstract void setWEZoneAAlarmLength(int length);

	public abstract int getWEZoneAAlarmLength();

	public abstract void setWEZoneBAlarmLimit(int limit);

	public abstract int getWEZoneBAlarmLimit();

	public abstract void setWEZoneBAlarmLength(int length);

	public abstract int getWEZoneBAlarmLength();

	public abstract void setWEInsideZoneCAlarmLimit(int limit);

	public abstract int getWEInsideZoneCAlarmLimit();

	public abstract void setWEInsideZoneCAlarmLength(int length);

	public abstract int getWEInsideZoneCAlarmLength();

	public abstract void setWEOutsideZoneCAlarmLimit(int limit);

	public abstract int getWEOutsideZoneCAlarmLimit();

	public abstract void setWEOutsideZoneCAlarmLength(int length);

	public abstract int getWEOutsideZoneCAlarmLength();

	public abstract void setWESigmaDifferentAlarmLimit(int limit);

	public abstract int getWESigmaDifferentAlarmLimit();

	public abstract void setWESigmaDifferentAlarmLength(int length);

	public abstract int getWESigmaDifferentAlarmLength();

	/**
	 * Point order is one boolean shared by both charts.
	 */
	public abstract void setReversePointOrder(boolean newState);

	public abstract boolean isReversePointOrder();

	/**
	 * The legend, title, axis and time-control switches can only be written here. The two
	 * limit-transition flags also have is-getters.
	 */
	public abstract void setShowLegend(boolean newShowLegend);

	public abstract void setShowLimitTransitions(boolean newShowLimitTransitions);

	public abstract boolean isShowLimitTransitions();

	public abstract void setEnableSpecificationLimitTransitions(
		boolean newEnableSpecLimitTransitions);

	public abstract boolean isEnableSpecificationLimitTransitions();

	public abstract void setShowTitle(boolean newShowTitle);

	public abstract void setShowXAxis(boolean newShowXAxis);

	public abstract void setShowYAxis(boolean newShowYAxis);

	public abstract void setShowTimeControl(boolean newShowTimeControl);

	/**
	 * Date and number formats are free Strings. This interface puts no syntax check on them.
	 */
	public abstract void setDateFormat(String newDateFormat);

	public abstract String getDateFormat();

	public abstract void setNumberFormat(String newNumberFormat);

	public abstract String getNumberFormat();

	/**
	 * Title font style is an int here, while the limit-text and alarm font styles further down are
	 * Strings. Check which kind a given style setter takes before passing values between them.
	 */
	public abstract void setTitleFontSize(int newTitleFontSize);

	public abstract void setTitleFontStyle(int newTitleFontStyle);

	public abstract void setTitleFontFace(String newTitleFontFace);

	public abstract void setTitle(String newTitleText);

	public abstract void setTitleColor(Color newTitleColor);

	public abstract void setMainBackgroundColor(Color newBackgroundColor);

	public abstract void setMainBorderColor(Color newMainBorderColor);

	/**
	 * Chart margin can be read back; marker size can only be written.
	 */
	public abstract void setChartMargin(int newMargin);

	public abstract int getChartMargin();

	public abstract void setMarkerSize(int newMarkerSize);

	/**
	 * Legend size, font and colors can only be written. Font style is an int, as for the title.
	 */
	public abstract void setLegendFontSize(int newFontSize);

	public abstract void setLegendHeight(int newHeight);

	public abstract void setLegendFontStyle(int newFontStyle);

	public abstract void setLegendFontFace(String newFontFace);

	public abstract void setLegendWidth(int newWidth);

	public abstract void setLegendBackgroundColor(Color newBackgroundColor);

	public abstract void setLegendBorderColor(Color newLegendBorderColor);

	public abstract void setLegendLabelColor(Color newLabelColor);

	/**
	 * Most Y-axis settings can only be written. Only tick visibility (isYAxisShowTicks), the label
	 * text (getYAxisLabel) and the label's show flag (isShowYAxisLabel) can be read back.
	 */
	public abstract void setYAxisShowTicks(boolean newShowTicks);

	public abstract boolean isYAxisShowTicks();

	public abstract void setYAxisShowLabels(boolean newShowLabels);

	/**
	 * Both major tick counts are ints, but only the X count has a getter.
	 */
	public abstract void setYAxisMajorTickCount(int count);

	public abstract void setXAxisMajorTickCount(int count);

	public abstract int getXAxisMajorTickCount();

	public abstract void setYAxisMinorTickCount(int count);

	public abstract void setYAxisTicksPerLabel(int newNumTicksPerLabel);

	public abstract void setYAxisWidth(int newAxisWidth);

	public abstract void setYAxisFontSize(int newAxisFontSize);

	public abstract void setYAxisFontStyle(int newAxisFontStyle);

	public abstract void setYAxisFontFace(String newAxisFontFace);

	public abstract void setYAxisTickColor(Color newAxisTickColor);

	public abstract void setYAxisTickHighlightColor(
		Color newAxisTickHighlightColor);

	public abstract String getYAxisLabel();

	public abstract boolean isShowYAxisLabel();

	public abstract void setShowYAxisLabel(boolean flag);

	public abstract void setYAxisLabel(String newAxisLabel);

	public abstract void setYAxisLabelColor(Color newAxisLabelColor);

	public abstract void setYAxisThreeD(boolean newThreeD);

	public abstract void setYAxisNumberFormat(String newYNumberFormat);

	/**
	 * The axis-level range setters can only be written. The per-chart ranges that can also be read
	 * are setUpperMinRange, setUpperMaxRange and their Lower twins.
	 */
	public abstract void setYAxisMinRange(double newYMinRange);

	/**
	 * The X-axis settings that can be read back are tick visibility, minor and major tick counts,
	 * width and label attribute.
	 */
	public abstract void setXAxisShowTicks(boolean newShowTicks);

	public abstract boolean isXAxisShowTicks();

	public abstract void setXAxisShowLabels(boolean newShowLabels);

	public abstract void setXAxisMinorTickCount(int count);

	public abstract int getXAxisMinorTickCount();

	public abstract void setXAxisLabelDepth(int newNumTicksPerLabel);

	public abstract void setXAxisTicksPerLabel(int newNumTicksPerLabel);

	public abstract void setXAxisWidth(int newAxisWidth);

	public abstract int getXAxisWidth();

	public abstract void setXAxisFontSize(int newAxisFontSize);

	public abstract void setXAxisFontStyle(int newAxisFontStyle);

	public abstract void setXAxisFontFace(String newAxisFontFace);

	public abstract void setXAxisTickColor(Color newAxisTickColor);

	public abstract void setXAxisTickHighlightColor(
		Color newAxisTickHighlightColor);

	public abstract void setXAxisLabelColor(Color newAxisLabelColor);

	public abstract void setXAxisThreeD(boolean newThreeD);

	public abstract void setXAxisNumberFormat(String newXNumberFormat);

	public abstract void setXAxisMaxRange(double newXMaxRange);

	/**
	 * The X-axis label attribute is a String attribute name, the same kind of name taken by the
	 * point attribute lookups such as getUpperAttributeAt.
	 */
	public abstract void setXAxisLabelAttribute(String attrName);

	public abstract String getXAxisLabelAttribute();

	/**
	 * The upper chart has sixteen Color properties, each with a getter: background, border, inner
	 * limit, warning limit, control limit, centerline, line, bar, marker, selected marker,
	 * highlighted marker, alarms, specification limit, target, user specification limit and user
	 * target.
	 */
	public abstract void setUpperChartBackgroundColor(
		Color newChartBackgroundColor);

	public abstract Color getUpperChartBackgroundColor();

	public abstract void setUpperChartBorderColor(Color newChartBorderColor);

	public abstract Color getUpperChartBorderColor();

	public abstract void setUpperInnerLimitColor(Color newInnerLimitColor);

	public abstract Color getUpperInnerLimitColor();

	public abstract void setUpperWarningLimitColor(Color newWarningLimitColor);

	public abstract Color getUpperWarningLimitColor();

	public abstract void setUpperControlLimitColor(Color newControlLimitColor);

	public abstract Color getUpperControlLimitColor();

	public abstract void setUpperCenterlineColor(Color newCenterLineColor);

	public abstract Color getUpperCenterlineColor();

	public abstract void setUpperLineColor(Color newLineColor);

	public abstract Color getUpperLineColor();

	public abstract void setUpperBarColor(Color newBarColor);

	public abstract Color getUpperBarColor();

	public abstract void setUpperMarkerColor(Color newMarkerColor);

	public abstract Color getUpperMarkerColor();

	public abstract void setUpperSelectedMarkerColor(
		Color newSelectedMarkerColor);

	public abstract Color getUpperSelectedMarkerColor();

	public abstract void setUpperHighlightedMarkerColor(
		Color newHighlightedMarkerColor);

	public abstract Color getUpperHighlightedMarkerColor();

	public abstract void setUpperAlarmsColor(Color newAlarmsColor);

	public abstract Color getUpperAlarmsColor();

	public abstract void setUpperSpecificationLimitColor(
		Color newSpecificationLimitColor);

	public abstract Color getUpperSpecificationLimitColor();

	public abstract void setUpperTargetColor(Color newTargetColor);

	public abstract Color getUpperTargetColor();

	/**
	 * Colors for the user limits are kept apart from the colors for the regular specification
	 * limit and target, so each set can be styled on its own.
	 */
	public abstract void setUpperUserSpecificationLimitColor(
		Color newUserSpecificationLimitColor);

	public abstract Color getUpperUserSpecificationLimitColor();

	public abstract void setUpperUserTargetColor(Color newUserTargetColor);

	public abstract Color getUpperUserTargetColor();

	/**
	 * Each chart can show user specification limits and a user target from its own user USL,
	 * target and LSL doubles. These are separate from the shared setUSL, setTarget and setLSL.
	 */
	public abstract void setUpperShowUserSpecificationLimits(
		boolean newShowUserSpecificationLimits);

	public abstract boolean isUpperShowUserSpecificationLimits();

	public abstract void setUpperShowUserTarget(boolean newShowUserTarget);

	public abstract boolean isUpperShowUserTarget();

	public abstract void setUpperUserUSL(double newUSL);

	public abstract double getUpperUserUSL();

	public abstract void setUpperUserTarget(double newTarget);

	public abstract double getUpperUserTarget();

	public abstract void setUpperUserLSL(double newLSL);

	public abstract double getUpperUserLSL();

	/**
	 * The upper chart has seven show flags: control limits, specification limits, inner limits,
	 * warning limits, ticks, labels and regions. Each is read back with an is-getter.
	 */
	public abstract void setUpperShowControlLimits(boolean flag);

	public abstract boolean isUpperShowControlLimits();

	public abstract void setUpperShowSpecificationLimits(boolean flag);

	public abstract boolean isUpperShowSpecificationLimits();

	public abstract void setUpperShowInnerLimits(boolean flag);

	public abstract boolean isUpperShowInnerLimits();

	public abstract void setUpperShowWarningLimits(boolean flag);

	public abstract boolean isUpperShowWarningLimits();

	public abstract void setUpperShowTicks(boolean flag);

	public abstract boolean isUpperShowTicks();

	public abstract void setUpperShowLabels(boolean flag);

	public abstract boolean isUpperShowLabels();

	public abstract void setUpperShowRegions(boolean flag);

	public abstract boolean isUpperShowRegions();

	/**
	 * The lower chart has the same sixteen Color properties as the upper block, one for one, each
	 * with a getter.
	 */
	public abstract void setLowerChartBackgroundColor(
		Color newChartBackgroundColor);

	public abstract Color getLowerChartBackgroundColor();

	public abstract void setLowerChartBorderColor(Color newChartBorderColor);

	public abstract Color getLowerChartBorderColor();

	public abstract void setLowerInnerLimitColor(Color newInnerLimitColor);

	public abstract Color getLowerInnerLimitColor();

	public abstract void setLowerWarningLimitColor(Color newWarningLimitColor);

	public abstract Color getLowerWarningLimitColor();

	public abstract void setLowerControlLimitColor(Color newControlLimitColor);

	public abstract Color getLowerControlLimitColor();

	public abstract void setLowerCenterlineColor(Color newCenterLineColor);

	public abstract Color getLowerCenterlineColor();

	public abstract void setLowerLineColor(Color newLineColor);

	public abstract Color getLowerLineColor();

	public abstract void setLowerBarColor(Color newBarColor);

	public abstract Color getLowerBarColor();

	public abstract void setLowerMarkerColor(Color newMarkerColor);

	public abstract Color getLowerMarkerColor();

	public abstract void setLowerSelectedMarkerColor(
		Color newSelectedMarkerColor);

	public abstract Color getLowerSelectedMarkerColor();

	public abstract void setLowerHighlightedMarkerColor(
		Color newHighlightedMarkerColor);

	public abstract Color getLowerHighlightedMarkerColor();

	public abstract void setLowerAlarmsColor(Color newAlarmsColor);

	public abstract Color getLowerAlarmsColor();

	public abstract void setLowerSpecificationLimitColor(
		Color newSpecificationLimitColor);

	public abstract Color getLowerSpecificationLimitColor();

	public abstract void setLowerTargetColor(Color newTargetColor);

	public abstract Color getLowerTargetColor();

	/**
	 * These are the lower chart's user-limit colors, show flags and user USL, target and LSL,
	 * matching the upper set.
	 */
	public abstract void setLowerUserSpecificationLimitColor(
		Color newUserSpecificationLimitColor);

	public abstract Color getLowerUserSpecificationLimitColor();

	public abstract void setLowerUserTargetColor(Color newUserTargetColor);

	public abstract Color getLowerUserTargetColor();

	public abstract void setLowerShowUserSpecificationLimits(
		boolean newShowUserSpecificationLimits);

	public abstract boolean isLowerShowUserSpecificationLimits();

	public abstract void setLowerShowUserTarget(boolean newShowUserTarget);

	public abstract boolean isLowerShowUserTarget();

	public abstract void setLowerUserUSL(double newUSL);

	public abstract double getLowerUserUSL();

	public abstract void setLowerUserTarget(double newTarget);

	public abstract double getLowerUserTarget();

	public abstract void setLowerUserLSL(double newLSL);

	public abstract double getLowerUserLSL();

	/**
	 * These are the lower chart's seven show flags, in the same order as the upper chart's.
	 */
	public abstract void setLowerShowControlLimits(boolean flag);

	public abstract boolean isLowerShowControlLimits();

	public abstract void setLowerShowSpecificationLimits(boolean flag);

	public abstract boolean isLowerShowSpecificationLimits();

	public abstract void setLowerShowInnerLimits(boolean flag);

	public abstract boolean isLowerShowInnerLimits();

	public abstract void setLowerShowWarningLimits(boolean flag);

	public abstract boolean isLowerShowWarningLimits();

	public abstract void setLowerShowTicks(boolean flag);

	public abstract boolean isLowerShowTicks();

	public abstract void setLowerShowLabels(boolean flag);

	public abstract boolean isLowerShowLabels();

	public abstract void setLowerShowRegions(boolean flag);

	public abstract boolean isLowerShowRegions();

	/**
	 * The upper chart's min and max range are doubles. The interface does not require min to be
	 * below max or say how they interact with the scaling flags below.
	 */
	public abstract void setUpperMinRange(double newUpperMinRange);

	public abstract double getUpperMinRange();

	public abstract void setUpperMaxRange(double newUpperMaxRange);

	public abstract double getUpperMaxRange();

	/**
	 * Settable upper LCL, CL and UCL, each with a getter. These are separate from the read-only
	 * getCalculatedUpper values.
	 */
	public abstract void setUpperLCL(double newLCL);

	public abstract double getUpperLCL();

	public abstract void setUpperCL(double newCL);

	public abstract double getUpperCL();

	public abstract void setUpperUCL(double newUCL);

	public abstract double getUpperUCL();

	/**
	 * Returns the number of upper data points as an int. The per-point methods below take an int
	 * pointIndex for that chart.
	 */
	public abstract int getUpperNumberOfDataPoints();

	/**
	 * The three scaling flags (server scaling, auto scale and zero-based scale) are independent
	 * booleans. The interface sets no precedence among them or against the min and max range.
	 */
	public abstract void setUpperUseServerScaling(
		boolean newUpperUseServerScaling);

	public abstract boolean isUpperUseServerScaling();

	public abstract void setUpperAutoScale(boolean newUpperAutoScale);

	public abstract boolean isUpperAutoScale();

	public abstract void setUpperZeroBasedScale(boolean newUpperZeroBasedScale);

	public abstract boolean isUpperZeroBasedScale();

	/**
	 * Reads one upper point by int index: its value, its String ID, and its own LCL, CL, UCL, LSL,
	 * target and USL. Per-point limits are separate from the chart-wide getters.
	 */
	public abstract double getUpperDataValueAt(int pointIndex);

	public abstract String getUpperIDAt(int pointIndex);

	public abstract double getUpperLCLAt(int pointIndex);

	public abstract double getUpperCLAt(int pointIndex);

	public abstract double getUpperUCLAt(int pointIndex);

	public abstract double getUpperLSLAt(int pointIndex);

	public abstract double getUpperTargetAt(int pointIndex);

	public abstract double getUpperUSLAt(int pointIndex);

	/**
	 * Attribute names are indexed on their own, with no point index, while attribute values need
	 * both a point index and an attribute index. getUpperAttributeAt instead finds a point's value
	 * by String name.
	 */
	public abstract int getUpperAttributeCount();

	public abstract String getUpperAttributeValueAt(int pointIndex,
													int attributeIndex);

	public abstract String getUpperAttributeNameAt(int attributeIndex);

	public abstract String getUpperAttributeAt(int pointIndex, String name);

	/**
	 * Alarms are stored per point. A caller reads the count for a point index, then fetches each
	 * alarm as a String by point index and alarm index.
	 */
	public abstract int getUpperAlarmCount(int pointIndex);

	public abstract String getUpperAlarmAt(int pointIndex, int alarmIndex);

	/**
	 * Reports as a boolean whether an upper point carries comments. The display side of this is
	 * switched by setShowCommentFlag.
	 */
	public abstract boolean isUpperHasComments(int pointIndex);

	/**
	 * The lower chart's range, settable limits, per-point limits, point count, scaling flags and
	 * point accessors mirror the upper ones, with the same types and index parameters.
	 */
	public abstract void setLowerMinRange(double newLowerMinRange);

	public abstract double getLowerMinRange();

	public abstract void setLowerMaxRange(double newLowerMaxRange);

	public abstract double getLowerMaxRange();

	public abstract void setLowerLCL(double newLCL);

	public abstract double getLowerLCL();

	public abstract void setLowerCL(double newCL);

	public abstract double getLowerCL();

	public abstract void setLowerUCL(double newUCL);

	public abstract double getLowerUCL();

	public abstract double getLowerLCLAt(int pointIndex);

	public abstract double getLowerCLAt(int pointIndex);

	public abstract double getLowerUCLAt(int pointIndex);

	public abstract double getLowerLSLAt(int pointIndex);

	public abstract double getLowerTargetAt(int pointIndex);

	public abstract double getLowerUSLAt(int pointIndex);

	public abstract int getLowerNumberOfDataPoints();

	public abstract void setLowerUseServerScaling(
		boolean newLowerUseServerScaling);

	public abstract boolean isLowerUseServerScaling();

	public abstract void setLowerAutoScale(boolean newLowerAutoScale);

	public abstract boolean isLowerAutoScale();

	public abstract void setLowerZeroBasedScale(boolean newLowerZeroBasedScale);

	public abstract boolean isLowerZeroBasedScale();

	/**
	 * Lower point value, ID, attribute and alarm lookups have the same shape as the upper ones: an
	 * int point index, and for attributes and alarms a second int index or a String name.
	 */
	public abstract double getLowerDataValueAt(int pointIndex);

	public abstract String getLowerIDAt(int pointIndex);

	public abstract int getLowerAttributeCount();

	public abstract String getLowerAttributeValueAt(int pointIndex,
													int attributeIndex);

	public abstract String getLowerAttributeNameAt(int attributeIndex);

	public abstract String getLowerAttributeAt(int pointIndex, String name);

	public abstract int getLowerAlarmCount(int pointIndex);

	public abstract String getLowerAlarmAt(int pointIndex, int alarmIndex);

	public abstract boolean isLowerHasComments(int pointIndex);

	public abstract void setChartName(String name);

	public abstract String getChartName();

	/**
	 * Showing suppressed points and showing the comment flag are shared booleans. Suppression
	 * itself is toggled per chart by toggleUpperSuppressionFlag and toggleLowerSuppressionFlag.
	 */
	public abstract void setShowSuppressedPoints(boolean newShowSuppressedPoints);

	public abstract boolean isShowSuppressedPoints();

	public abstract void setShowCommentFlag(boolean newShowCommentFlag);

	public abstract boolean isShowCommentFlag();

	/**
	 * The upper chart's type is set through setChartType and read through getUpperChartType. The
	 * lower chart uses the setLowerChartType and getLowerChartType pair.
	 */
	public abstract void setChartType(String type);

	public abstract String getUpperChartType();

	public abstract void setLowerChartType(String type);

	public abstract String getLowerChartType();

	/**
	 * Refresh rate is an int and auto refresh is a boolean. Neither can be read back through this
	 * interface.
	 */
	public abstract void setRefreshRate(int refreshRate);

	public abstract void setAutoRefresh(boolean newAutoRefresh);

	public abstract void setShowMouseTracking(boolean newShowMouseTracking);

	/**
	 * Chart width is returned as a long, unlike the int widths and sizes set elsewhere.
	 */
	public abstract long getChartWidth();

	/**
	 * The interaction switches can only be written, except comments and point suppression, which
	 * have is-getters.
	 */
	public abstract void setEnableItemSelection(boolean newEnableItemSelection);

	public abstract void setEnableDoubleClickRefresh(
		boolean newEnableDoubleClickRefresh);

	public abstract void setEnableMenu(boolean newEnableMenu);

	public abstract void setEnableSaveAs(boolean newEnableSaveAs);

	public abstract void setEnableShowDetail(boolean newEnableShowDetail);

	public abstract void setEnableComments(boolean newState);

	public abstract boolean isEnableComments();

	public abstract void setEnablePointSuppression(boolean newState);

	public abstract boolean isEnablePointSuppression();

	public abstract void setEnableQueryProperties(
		boolean newEnableQueryProperties);

	public abstract void setInitialUpdate(boolean newInitialUpdate);

	/**
	 * Each limit line gets six text settings: a show flag, horizontal and vertical alignment
	 * Strings, an int font size, a String font style and a reverse-coloring flag. This block
	 * covers the upper UCL. The same six repeat for upper CL, LCL, USL, target and LSL, and then
	 * for the lower chart, twelve groups in all.
	 */
	public abstract void setShowUpperUCLText(boolean newShow);

	public abstract boolean isShowUpperUCLText();

	public abstract void setUpperUCLHorizontalTextAlignment(String align);

	public abstract String getUpperUCLHorizontalTextAlignment();

	public abstract void setUpperUCLVerticalTextAlignment(String align);

	public abstract String getUpperUCLVerticalTextAlignment();

	public abstract void setUpperUCLFontSize(int fontSize);

	public abstract int getUpperUCLFontSize();

	/**
	 * Font style is a String here, not the int used by setTitleFontStyle and the axis and legend
	 * font styles.
	 */
	public abstract void setUpperUCLFontStyle(String fontStyle);

	public abstract String getUpperUCLFontStyle();

	public abstract void setUpperUCLReverseColoring(boolean newFlag);

	public abstract boolean isUpperUCLReverseColoring();

	public abstract void setShowUpperCLText(boolean newShow);

	public abstract boolean isShowUpperCLText();

	public abstract void setUpperCLHorizontalTextAlignment(String align);

	public abstract String getUpperCLHorizontalTextAlignment();

	public abstract void setUpperCLVerticalTextAlignment(String align);

	public abstract String getUpperCLVerticalTextAlignment();

	public abstract void setUpperCLFontSize(int fontSize);

	public abstract int getUpperCLFontSize();

	public abstract void setUpperCLFontStyle(String fontStyle);

	public abstract String getUpperCLFontStyle();

	public abstract void setUpperCLReverseColoring(boolean newFlag);

	public abstract boolean isUpperCLReverseColoring();

	public abstract void setShowUpperLCLText(boolean newShow);

	public abstract boolean isShowUpperLCLText();

	public abstract void setUpperLCLHorizontalTextAlignment(String align);

	public abstract String getUpperLCLHorizontalTextAlignment();

	public abstract void setUpperLCLVerticalTextAlignment(String align);

	public abstract String getUpperLCLVerticalTextAlignment();

	public abstract void setUpperLCLFontSize(int fontSize);

	public abstract int getUpperLCLFontSize();

	public abstract void setUpperLCLFontStyle(String fontStyle);

	public abstract String getUpperLCLFontStyle();

	public abstract void setUpperLCLReverseColoring(boolean newFlag);

	public abstract boolean isUpperLCLReverseColoring();

	public abstract void setShowUpperUSLText(boolean newShow);

	public abstract boolean isShowUpperUSLText();

	public abstract void setUpperUSLHorizontalTextAlignment(String align);

	public abstract String getUpperUSLHorizontalTextAlignment();

	public abstract void setUpperUSLVerticalTextAlignment(String align);

	public abstract String getUpperUSLVerticalTextAlignment();

	public abstract void setUpperUSLFontSize(int fontSize);

	public abstract int getUpperUSLFontSize();

	public abstract void setUpperUSLFontStyle(String fontStyle);

	public abstract String getUpperUSLFontStyle();

	public abstract void setUpperUSLReverseColoring(boolean newFlag);

	public abstract boolean isUpperUSLReverseColoring();

	public abstract void setShowUpperTargetText(boolean newShow);

	public abstract boolean isShowUpperTargetText();

	public abstract void setUpperTargetHorizontalTextAlignment(String align);

	public abstract String getUpperTargetHorizontalTextAlignment();

	public abstract void setUpperTargetVerticalTextAlignment(String align);

	public abstract String getUpperTargetVerticalTextAlignment();

	public abstract void setUpperTargetFontSize(int fontSize);

	public abstract int getUpperTargetFontSize();

	public abstract void setUpperTargetFontStyle(String fontStyle);

	public abstract String getUpperTargetFontStyle();

	public abstract void setUpperTargetReverseColoring(boolean newFlag);

	public abstract boolean isUpperTargetReverseColoring();

	public abstract void setShowUpperLSLText(boolean newShow);

	public abstract boolean isShowUpperLSLText();

	public abstract void setUpperLSLHorizontalTextAlignment(String align);

	public abstract String getUpperLSLHorizontalTextAlignment();

	public abstract void setUpperLSLVerticalTextAlignment(String align);

	public abstract String getUpperLSLVerticalTextAlignment();

	public abstract void setUpperLSLFontSize(int fontSize);

	public abstract int getUpperLSLFontSize();

	public abstract void setUpperLSLFontStyle(String fontStyle);

	public abstract String getUpperLSLFontStyle();

	public abstract void setUpperLSLReverseColoring(boolean newFlag);

	public abstract boolean isUpperLSLReverseColoring();

	/**
	 * The lower chart's text groups start here, in the order UCL, CL, LCL, USL, target and LSL,
	 * each with the same six settings as the upper groups.
	 */
	public abstract void setShowLowerUCLText(boolean newShow);

	public abstract boolean isShowLowerUCLText();

	public abstract void setLowerUCLHorizontalTextAlignment(String align);

	public abstract String getLowerUCLHorizontalTextAlignment();

	public abstract void setLowerUCLVerticalTextAlignment(String align);

	public abstract String getLowerUCLVerticalTextAlignment();

	public abstract void setLowerUCLFontSize(int fontSize);

	public abstract int getLowerUCLFontSize();

	public abstract void setLowerUCLFontStyle(String fontStyle);

	public abstract String getLowerUCLFontStyle();

	public abstract void setLowerUCLReverseColoring(boolean newFlag);

	public abstract boolean isLowerUCLReverseColoring();

	public abstract void setShowLowerCLText(boolean newShow);

	public abstract boolean isShowLowerCLText();

	public abstract void setLowerCLHorizontalTextAlignment(String align);

	public abstract String getLowerCLHorizontalTextAlignment();

	public abstract void setLowerCLVerticalTextAlignment(String align);

	public abstract String getLowerCLVerticalTextAlignment();

	public abstract void setLowerCLFontSize(int fontSize);

	public abstract int getLowerCLFontSize();

	public abstract void setLowerCLFontStyle(String fontStyle);

	public abstract String getLowerCLFontStyle();

	public abstract void setLowerCLReverseColoring(boolean newFlag);

	public abstract boolean isLowerCLReverseColoring();

	public abstract void setShowLowerLCLText(boolean newShow);

	public abstract boolean isShowLowerLCLText();

	public abstract void setLowerLCLHorizontalTextAlignment(String align);

	public abstract String getLowerLCLHorizontalTextAlignment();

	public abstract void setLowerLCLVerticalTextAlignment(String align);

	public abstract String getLowerLCLVerticalTextAlignment();

	public abstract void setLowerLCLFontSize(int fontSize);

	public abstract int getLowerLCLFontSize();

	public abstract void setLowerLCLFontStyle(String fontStyle);

	public abstract String getLowerLCLFontStyle();

	public abstract void setLowerLCLReverseColoring(boolean newFlag);

	public abstract boolean isLowerLCLReverseColoring();

	public abstract void setShowLowerUSLText(boolean newShow);

	public abstract boolean isShowLowerUSLText();

	public abstract void setLowerUSLHorizontalTextAlignment(String align);

	public abstract String getLowerUSLHorizontalTextAlignment();

	public abstract void setLowerUSLVerticalTextAlignment(String align);

	public abstract String getLowerUSLVerticalTextAlignment();

	public abstract void setLowerUSLFontSize(int fontSize);

	public abstract int getLowerUSLFontSize();

	public abstract void setLowerUSLFontStyle(String fontStyle);

	public abstract String getLowerUSLFontStyle();

	public abstract void setLowerUSLReverseColoring(boolean newFlag);

	public abstract boolean isLowerUSLReverseColoring();

	public abstract void setShowLowerTargetText(boolean newShow);

	public abstract boolean isShowLowerTargetText();

	public abstract void setLowerTargetHorizontalTextAlignment(String align);

	public abstract String getLowerTargetHorizontalTextAlignment();

	public abstract void setLowerTargetVerticalTextAlignment(String align);

	public abstract String getLowerTargetVerticalTextAlignment();

	public abstract void setLowerTargetFontSize(int fontSize);

	public abstract int getLowerTargetFontSize();

	public abstract void setLowerTargetFontStyle(String fontStyle);

	public abstract String getLowerTargetFontStyle();

	public abstract void setLowerTargetReverseColoring(boolean newFlag);

	public abstract boolean isLowerTargetReverseColoring();

	public abstract void setShowLowerLSLText(boolean newShow);

	public abstract boolean isShowLowerLSLText();

	public abstract void setLowerLSLHorizontalTextAlignment(String align);

	public abstract String getLowerLSLHorizontalTextAlignment();

	public abstract void setLowerLSLVerticalTextAlignment(String align);

	public abstract String getLowerLSLVerticalTextAlignment();

	public abstract void setLowerLSLFontSize(int fontSize);

	public abstract int getLowerLSLFontSize();

	public abstract void setLowerLSLFontStyle(String fontStyle);

	public abstract String getLowerLSLFontStyle();

	public abstract void setLowerLSLReverseColoring(boolean newFlag);

	public abstract boolean isLowerLSLReverseColoring();

	/**
	 * Each chart's alarm text has its own settings: a flag for showing WECO rule numbers, text and
	 * background colors, a reverse-color flag, an int font size and a String font style.
	 */
	public abstract boolean isDisplayUpperWECORuleNumbers();

	public abstract void setDisplayUpperWECORuleNumbers(boolean newFlag);

	public abstract void setUpperAlarmTextColor(Color newAlarmTextColor);

	public abstract Color getUpperAlarmTextColor();

	public abstract void setUpperAlarmBackgroundColor(
		Color newAlarmBackgroundColor);

	public abstract Color getUpperAlarmBackgroundColor();

	public abstract boolean isUpperShowAlarmReverseColor();

	public abstract void setUpperShowAlarmReverseColor(
		boolean newShowAlarmReverseColor);

	public abstract void setUpperAlarmFontSize(int fontSize);

	public abstract int getUpperAlarmFontSize();

	public abstract void setUpperAlarmFontStyle(String fontStyle);

	public abstract String getUpperAlarmFontStyle();

	/**
	 * The alarm text delimiter is a String per chart, separate from each chart's alarm
	 * abbreviations.
	 */
	public abstract void setUpperAlarmTextDelimiter(String delim);

	public abstract String getUpperAlarmTextDelimiter();

	/**
	 * An abbreviation is stored per alarm, chosen by an int whichAlarm. No method here gives the
	 * valid range of whichAlarm or how many abbreviations exist.
	 */
	public abstract void setUpperAlarmTextAbbreviation(int whichAlarm,
													   String abbrev);

	public abstract String getUpperAlarmTextAbbreviation(int whichAlarm);

	/**
	 * The lower chart's alarm text settings mirror the upper ones, including the indexed
	 * abbreviations.
	 */
	public abstract boolean isDisplayLowerWECORuleNumbers();

	public abstract void setDisplayLowerWECORuleNumbers(boolean newFlag);

	public abstract void setLowerAlarmTextColor(Color newAlarmTextColor);

	public abstract Color getLowerAlarmTextColor();

	public abstract void setLowerAlarmBackgroundColor(
		Color newAlarmBackgroundColor);

	public abstract Color getLowerAlarmBackgroundColor();

	public abstract boolean isLowerShowAlarmReverseColor();

	public abstract void setLowerShowAlarmReverseColor(
		boolean newShowAlarmReverseColor);

	public abstract void setLowerAlarmFontSize(int fontSize);

	public abstract int getLowerAlarmFontSize();

	public abstract void setLowerAlarmFontStyle(String fontStyle);

	public abstract String getLowerAlarmFontStyle();

	public abstract void setLowerAlarmTextDelimiter(String delim);

	public abstract String getLowerAlarmTextDelimiter();

	public abstract void setLowerAlarmTextAbbreviation(int whichAlarm,
													   String abbrev);

	public abstract String getLowerAlarmTextAbbreviation(int whichAlarm);

	/**
	 * Centering of control limit lines and legend scrollbars are shared booleans, each with a
	 * setter and an is-getter.
	 */
	public abstract boolean isCenterControlLimitLines();

	public abstract void setCenterControlLimitLines(boolean newState);

	public abstract void setLegendUseScrollbars(boolean newState);

	public abstract boolean isLegendUseScrollbars();
}
