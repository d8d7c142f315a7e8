package com.sap.xmii.applet.spcchart;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEventListener;

/**
 * Holds the alarm settings for the upper and lower chart as plain fields. Every setter here stores
 * its argument as given, with no range check, no clamping and no change notification, so callers
 * must supply values the alarm logic can accept.
 */
public class SPCChartComponent extends CommonChartComponent implements
		DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS {
	/**
	 * Unless a setter is called, each int field stays at the Java default of 0 and each boolean at
	 * false. Code reading these values must treat 0 as "never configured", not as a chosen
	 * setting.
	 */
	private int WELowerChartUCLAlarmLength;
	private int WELowerChartLCLAlarmLimit;
	private int WELowerChartLCLAlarmLength;
	private int WELowerChartAboveCLRunAlarmLimit;
	private int WELowerChartAboveCLRunAlarmLength;
	private int WELowerChartBelowCLRunAlarmLimit;
	private int WELowerChartBelowCLRunAlarmLength;
	private int WEUpperChartTrendAlarmLimit;
	private int WEUpperChartTrendAlarmLength;
	private int WELowerChartTrendAlarmLimit;
	private int WELowerChartTrendAlarmLength;
	private int WEUpperChartAlternatingAlarmLimit;
	private int WEUpperChartAlternatingAlarmLength;
	private int WELowerChartAlternatingAlarmLimit;
	private int WELowerChartAlternatingAlarmLength;
	private int WEUpperChartUpperZoneAAlarmLimit;
	private int WEUpperChartUpperZoneAAlarmLength;
	private int WEUpperChartLowerZoneAAlarmLimit;
	private int WEUpperChartLowerZoneAAlarmLength;
	private int WELowerChartUpperZoneAAlarmLimit;
	private int WELowerChartUpperZoneAAlarmLength;
	private int WELowerChartLowerZoneAAlarmLimit;
	private int WELowerChartLowerZoneAAlarmLength;
	private int WEUpperChartUpperZoneBAlarmLimit;
	private int WEUpperChartUpperZoneBAlarmLength;
	private int WEUpperChartLowerZoneBAlarmLength;
	private int WELowerChartUpperZoneBAlarmLimit;
	private int WELowerChartUpperZoneBAlarmLength;
	private int WELowerChartLowerZoneBAlarmLimit;
	private int WELowerChartLowerZoneBAlarmLength;
	private int WEUpperChartInsideZoneCAlarmLimit;
	private int WEUpperChartInsideZoneCAlarmLength;
	private int WELowerChartInsideZoneCAlarmLimit;
	private int WELowerChartInsideZoneCAlarmLength;
	private int WEUpperChartOutsideZoneCAlarmLimit;
	private int WEUpperChartOutsideZoneCAlarmLength;
	private int WELowerChartOutsideZoneCAlarmLimit;
	private int WELowerChartOutsideZoneCAlarmLength;
	private int WEUpperChartUSLAlarmLimit;
	private int WEUpperChartUSLAlarmLength;
	private int WEUpperChartLSLAlarmLimit;
	private int WEUpperChartLSLAlarmLength;
	private int WELowerChartUSLAlarmLimit;
	private int WELowerChartUSLAlarmLength;
	private int WELowerChartLSLAlarmLimit;
	private int WELowerChartLSLAlarmLength;
	private int WEUpperChartAltCenterLineAlarmLimit;
	private int WEUpperChartAltCenterLineAlarmLength;
	private int WELowerChartAltCenterLineAlarmLimit;
	private int WELowerChartAltCenterLineAlarmLength;
	/**
	 * This field is declared apart from the other upper chart zone B settings, but it belongs to
	 * the same Limit and Length pair as WEUpperChartLowerZoneBAlarmLength. Keep its accessors
	 * consistent with that pair when editing.
	 */
	private int WEUpperChartLowerZoneBAlarmLimit;
	/**
	 * These two flags switch the AltCenterLine alarm on separately for the upper and lower chart.
	 * They start false, so neither alarm is on until its setter is called with true.
	 */
	private boolean UpperWEAltCenterLineAlarmEnabled;
	private boolean LowerWEAltCenterLineAlarmEnabled;
	/**
	 * This Limit and Length pair has no Upper or Lower prefix and is stored separately from the
	 * per-chart AltCenterLine pairs above. Setting it leaves those per-chart fields unchanged, and
	 * setting them leaves this pair unchanged.
	 */
	private int WEAltCenterLineAlarmLimit;
	private int WEAltCenterLineAlarmLength;

	/**
	 * Stores the value as given. Negative or zero values are accepted here, so any check has to
	 * happen where the value is read.
	 */
	public void setWEUpperChartTrendAlarmLimit(int weUpperChartTrendAlarmLimit) {
	    this.WEUpperChartTrendAlarmLimit = weUpperChartTrendAlarmLimit;
	}

	public int getWEUpperChartTrendAlarmLength() {
		return this.WEUpperChartTrendAlarmLength;
	}

	/**
	 * The Length half of the upper chart trend pair. It is set independently of the Limit, so the
	 * two can drift apart if only one is updated.
	 */
	public void setWEUpperChartTrendAlarmLength(int weUpperChartTrendAlarmLength) {
	    this.WEUpperChartTrendAlarmLength = weUpperChartTrendAlarmLength;
	}

	public int getWEUpperChartAlternatingAlarmLimit() {
		return this.WEUpperChartAlternatingAlarmLimit;
	}

	public void setWEUpperChartAlternatingAlarmLimit(int weUpperChartAlternatingAlarmLimit) {
	    this.WEUpperChartAlternatingAlarmLimit = weUpperChartAlternatingAlarmLimit;
	}

	public int getWEUpperChartAlternatingAlarmLength() {
		return this.WEUpperChartAlternatingAlarmLength;
	}

	public void setWEUpperChartAlternatingAlarmLength(int weUpperChartAlternatingAlarmLength) {
	    this.WEUpperChartAlternatingAlarmLength = weUpperChartAlternatingAlarmLength;
	}

	public int getWEUpperChartUpperZoneAAlarmLimit() {
		return this.WEUpperChartUpperZoneAAlarmLimit;
	}

	public void setWEUpperChartUpperZoneAAlarmLimit(int weUpperChartUpperZoneAAlarmLimit) {
	    this.WEUpperChartUpperZoneAAlarmLimit = weUpperChartUpperZoneAAlarmLimit;
	}

	public int getWEUpperChartUpperZoneAAlarmLength() {
		return this.WEUpperChartUpperZoneAAlarmLength;
	}

	public void setWEUpperChartUpperZoneAAlarmLength(int weUpperChartUpperZoneAAlarmLength) {
	    this.WEUpperChartUpperZoneAAlarmLength = weUpperChartUpperZoneAAlarmLength;
	}

	public int getWEUpperChartLowerZoneAAlarmLimit() {
		return this.WEUpperChartLowerZoneAAlarmLimit;
	}

	public void setWEUpperChartLowerZoneAAlarmLimit(int weUpperChartLowerZoneAAlarmLimit) {
	    this.WEUpperChartLowerZoneAAlarmLimit = weUpperChartLowerZoneAAlarmLimit;
	}

	public int getWEUpperChartLowerZoneAAlarmLength() {
		return this.WEUpperChartLowerZoneAAlarmLength;
	}

	public void setWEUpperChartLowerZoneAAlarmLength(int weUpperChartLowerZoneAAlarmLength) {
	    this.WEUpperChartLowerZoneAAlarmLength = weUpperChartLowerZoneAAlarmLength;
	}

	public int getWELowerChartUpperZoneAAlarmLimit() {
		return this.WELowerChartUpperZoneAAlarmLimit;
	}

	public void setWELowerChartUpperZoneAAlarmLimit(int weLowerChartUpperZoneAAlarmLimit) {
	    this.WELowerChartUpperZoneAAlarmLimit = weLowerChartUpperZoneAAlarmLimit;
	}

	public int getWELowerChartUpperZoneAAlarmLength() {
		return this.WELowerChartUpperZoneAAlarmLength;
	}

	public void setWELowerChartUpperZoneAAlarmLength(int weLowerChartUpperZoneAAlarmLength) {
	    this.WELowerChartUpperZoneAAlarmLength = weLowerChartUpperZoneAAlarmLength;
	}

	public int getWEUpperChartUpperZoneBAlarmLimit() {
		return this.WEUpperChartUpperZoneBAlarmLimit;
	}

	public void setWEUpperChartUpperZoneBAlarmLimit(int weUpperChartUpperZoneBAlarmLimit) {
	    this.WEUpperChartUpperZoneBAlarmLimit = weUpperChartUpperZoneBAlarmLimit;
	}

	public int getWEUpperChartUpperZoneBAlarmLength() {
		return this.WEUpperChartUpperZoneBAlarmLength;
	}

	public void setWEUpperChartUpperZoneBAlarmLength(int weUpperChartUpperZoneBAlarmLength) {
	    this.WEUpperChartUpperZoneBAlarmLength = weUpperChartUpperZoneBAlarmLength;
	}

	public int getWEUpperChartLowerZoneBAlarmLength() {
		return this.WEUpperChartLowerZoneBAlarmLength;
	}

	public void setWEUpperChartLowerZoneBAlarmLength(int weUpperChartLowerZoneBAlarmLength) {
	    this.WEUpperChartLowerZoneBAlarmLength = weUpperChartLowerZoneBAlarmLength;
	}

	public int getWELowerChartUpperZoneBAlarmLimit() {
		return this.WELowerChartUpperZoneBAlarmLimit;
	}

	public void setWELowerChartUpperZoneBAlarmLimit(int weLowerChartUpperZoneBAlarmLimit) {
	    this.WELowerChartUpperZoneBAlarmLimit = weLowerChartUpperZoneBAlarmLimit;
	}

	public int getWELowerChartUpperZoneBAlarmLength() {
		return this.WELowerChartUpperZoneBAlarmLength;
	}

	public void setWELowerChartUpperZoneBAlarmLength(int weLowerChartUpperZoneBAlarmLength) {
	    this.WELowerChartUpperZoneBAlarmLength = weLowerChartUpperZoneBAlarmLength;
	}

	public int getWEUpperChartInsideZoneCAlarmLimit() {
		return this.WEUpperChartInsideZoneCAlarmLimit;
	}

	public void setWEUpperChartInsideZoneCAlarmLimit(int weUpperChartInsideZoneCAlarmLimit) {
	    this.WEUpperChartInsideZoneCAlarmLimit = weUpperChartInsideZoneCAlarmLimit;
	}

	public int getWEUpperChartInsideZoneCAlarmLength() {
		return this.WEUpperChartInsideZoneCAlarmLength;
	}

	public void setWEUpperChartInsideZoneCAlarmLength(int weUpperChartInsideZoneCAlarmLength) {
	    this.WEUpperChartInsideZoneCAlarmLength = weUpperChartInsideZoneCAlarmLength;
	}

	public int getWEUpperChartOutsideZoneCAlarmLimit() {
		return this.WEUpperChartOutsideZoneCAlarmLimit;
	}

	public void setWEUpperChartOutsideZoneCAlarmLimit(int weUpperChartOutsideZoneCAlarmLimit) {
	    this.WEUpperChartOutsideZoneCAlarmLimit = weUpperChartOutsideZoneCAlarmLimit;
	}

	public int getWEUpperChartOutsideZoneCAlarmLength() {
		return this.WEUpperChartOutsideZoneCAlarmLength;
	}

	public void setWEUpperChartOutsideZoneCAlarmLength(int weUpperChartOutsideZoneCAlarmLength) {
	    this.WEUpperChartOutsideZoneCAlarmLength = weUpperChartOutsideZoneCAlarmLength;
	}

	public int getWEUpperChartUSLAlarmLimit() {
		return this.WEUpperChartUSLAlarmLimit;
	}

	public void setWEUpperChartUSLAlarmLimit(int weUpperChartUSLAlarmLimit) {
	    this.WEUpperChartUSLAlarmLimit = weUpperChartUSLAlarmLimit;
	}

	public int getWEUpperChartUSLAlarmLength() {
		return this.WEUpperChartUSLAlarmLength;
	}

	public void setWEUpperChartUSLAlarmLength(int weUpperChartUSLAlarmLength) {
	    this.WEUpperChartUSLAlarmLength = weUpperChartUSLAlarmLength;
	}

	public int getWEUpperChartLSLAlarmLimit() {
		return this.WEUpperChartLSLAlarmLimit;
	}

	public void setWEUpperChartLSLAlarmLimit(int weUpperChartLSLAlarmLimit) {
	    this.WEUpperChartLSLAlarmLimit = weUpperChartLSLAlarmLimit;
	}

	public int getWEUpperChartLSLAlarmLength() {
		return this.WEUpperChartLSLAlarmLength;
	}

	public void setWEUpperChartLSLAlarmLength(int weUpperChartLSLAlarmLength) {
	    this.WEUpperChartLSLAlarmLength = weUpperChartLSLAlarmLength;
	}

	public int getWELowerChartUSLAlarmLimit() {
		return this.WELowerChartUSLAlarmLimit;
	}

	public void setWELowerChartUSLAlarmLimit(int weLowerChartUSLAlarmLimit) {
	    this.WELowerChartUSLAlarmLimit = weLowerChartUSLAlarmLimit;
	}

	public int getWELowerChartUSLAlarmLength() {
		return this.WELowerChartUSLAlarmLength;
	}

	public void setWELowerChartUSLAlarmLength(int weLowerChartUSLAlarmLength) {
	    this.WELowerChartUSLAlarmLength = weLowerChartUSLAlarmLength;
	}

	public int getWEUpperChartAltCenterLineAlarmLimit() {
		return this.WEUpperChartAltCenterLineAlarmLimit;
	}

	public void setWEUpperChartAltCenterLineAlarmLimit(int weUpperChartAltCenterLineAlarmLimit) {
	    this.WEUpperChartAltCenterLineAlarmLimit = weUpperChartAltCenterLineAlarmLimit;
	}

	public int getWEUpperChartAltCenterLineAlarmLength() {
		return this.WEUpperChartAltCenterLineAlarmLength;
	}

	public void setWEUpperChartAltCenterLineAlarmLength(int weUpperChartAltCenterLineAlarmLength) {
	    this.WEUpperChartAltCenterLineAlarmLength = weUpperChartAltCenterLineAlarmLength;
	}

	/**
	 * For the lower chart UCL rule, only a Length field and its accessors are held here.
	 */
	public int getWELowerChartUCLAlarmLength() {
	    return this.WELowerChartUCLAlarmLength;
	}

	public void setWELowerChartUCLAlarmLength(int weLowerChartUCLAlarmLength) {
	    this.WELowerChartUCLAlarmLength = weLowerChartUCLAlarmLength;
	}

	/**
	 * The lower chart LCL pair. Like every other pair in this class, its Limit and Length are read
	 * and written independently.
	 */
	public int getWELowerChartLCLAlarmLimit() {
		return this.WELowerChartLCLAlarmLimit;
	}

	public void setWELowerChartLCLAlarmLimit(int weLowerChartLCLAlarmLimit) {
	    this.WELowerChartLCLAlarmLimit = weLowerChartLCLAlarmLimit;
	}

	public int getWELowerChartLCLAlarmLength() {
	    return this.WELowerChartLCLAlarmLength;
	}

	public void setWELowerChartLCLAlarmLength(int weLowerChartLCLAlarmLength) {
	    this.WELowerChartLCLAlarmLength = weLowerChartLCLAlarmLength;
	}

	public int getWELowerChartTrendAlarmLimit() {
		return this.WELowerChartTrendAlarmLimit;
	}

	public void setWELowerChartTrendAlarmLimit(int weLowerChartTrendAlarmLimit) {
	    this.WELowerChartTrendAlarmLimit = weLowerChartTrendAlarmLimit;
	}

	public int getWELowerChartTrendAlarmLength() {
		return this.WELowerChartTrendAlarmLength;
	}

	public void setWELowerChartTrendAlarmLength(int weLowerChartTrendAlarmLength) {
	    this.WELowerChartTrendAlarmLength = weLowerChartTrendAlarmLength;
	}

	public int getWELowerChartLowerZoneAAlarmLimit() {
		return this.WELowerChartLowerZoneAAlarmLimit;
	}

	public void setWELowerChartLowerZoneAAlarmLimit(int weLowerChartLowerZoneAAlarmLimit) {
	    this.WELowerChartLowerZoneAAlarmLimit = weLowerChartLowerZoneAAlarmLimit;
	}

	public int getWELowerChartLowerZoneAAlarmLength() {
		return this.WELowerChartLowerZoneAAlarmLength;
	}

	public void setWELowerChartLowerZoneAAlarmLength(int weLowerChartLowerZoneAAlarmLength) {
	    this.WELowerChartLowerZoneAAlarmLength = weLowerChartLowerZoneAAlarmLength;
	}

	public int getWELowerChartLowerZoneBAlarmLimit() {
		return this.WELowerChartLowerZoneBAlarmLimit;
	}

	public void setWELowerChartLowerZoneBAlarmLimit(int weLowerChartLowerZoneBAlarmLimit) {
	    this.WELowerChartLowerZoneBAlarmLimit = weLowerChartLowerZoneBAlarmLimit;
	}

	public int getWELowerChartLowerZoneBAlarmLength() {
		return this.WELowerChartLowerZoneBAlarmLength;
	}

	public void setWELowerChartLowerZoneBAlarmLength(int weLowerChartLowerZoneBAlarmLength) {
	    this.WELowerChartLowerZoneBAlarmLength = weLowerChartLowerZoneBAlarmLength;
	}

	public int getWELowerChartOutsideZoneCAlarmLimit() {
		return this.WELowerChartOutsideZoneCAlarmLimit;
	}

	public void setWELowerChartOutsideZoneCAlarmLimit(int weLowerChartOutsideZoneCAlarmLimit) {
	    this.WELowerChartOutsideZoneCAlarmLimit = weLowerChartOutsideZoneCAlarmLimit;
	}

	public int getWELowerChartOutsideZoneCAlarmLength() {
		return this.WELowerChartOutsideZoneCAlarmLength;
	}

	public void setWELowerChartOutsideZoneCAlarmLength(int weLowerChartOutsideZoneCAlarmLength) {
	    this.WELowerChartOutsideZoneCAlarmLength = weLowerChartOutsideZoneCAlarmLength;
	}

	public int getWELowerChartLSLAlarmLimit() {
		return this.WELowerChartLSLAlarmLimit;
	}

	public void setWELowerChartLSLAlarmLimit(int weLowerChartLSLAlarmLimit) {
	    this.WELowerChartLSLAlarmLimit = weLowerChartLSLAlarmLimit;
	}

	public int getWELowerChartLSLAlarmLength() {
		return this.WELowerChartLSLAlarmLength;
	}

	public void setWELowerChartLSLAlarmLength(int weLowerChartLSLAlarmLength) {
	    this.WELowerChartLSLAlarmLength = weLowerChartLSLAlarmLength;
	}

	/**
	 * The lower chart run rules are split into an above-center-line pair and a below-center-line
	 * pair, each with its own Limit and Length. Updating one side leaves the other side unchanged.
	 */
	public int getWELowerChartAboveCLRunAlarmLimit() {
	    return this.WELowerChartAboveCLRunAlarmLimit;
	}

	public void setWELowerChartAboveCLRunAlarmLimit(int weLowerChartAboveCLRunAlarmLimit) {
	    this.WELowerChartAboveCLRunAlarmLimit = weLowerChartAboveCLRunAlarmLimit;
	}

	public int getWELowerChartAboveCLRunAlarmLength() {
	    return this.WELowerChartAboveCLRunAlarmLength;
	}

	public void setWELowerChartAboveCLRunAlarmLength(int weLowerChartAboveCLRunAlarmLength) {
	    this.WELowerChartAboveCLRunAlarmLength = weLowerChartAboveCLRunAlarmLength;
	}

	public int getWELowerChartBelowCLRunAlarmLimit() {
			return this.WELowerChartBelowCLRunAlarmLimit;
	}

	public void setWELowerChartBelowCLRunAlarmLimit(int weLowerChartBelowCLRunAlarmLimit) {
	    this.WELowerChartBelowCLRunAlarmLimit = weLowerChartBelowCLRunAlarmLimit;
	}

	public int getWELowerChartBelowCLRunAlarmLength() {
	    return this.WELowerChartBelowCLRunAlarmLength;
	}

	public void setWELowerChartBelowCLRunAlarmLength(int weLowerChartBelowCLRunAlarmLength) {
	    this.WELowerChartBelowCLRunAlarmLength = weLowerChartBelowCLRunAlarmLength;
	}

	public int getWELowerChartAlternatingAlarmLimit() {
		return this.WELowerChartAlternatingAlarmLimit;
	}

	public void setWELowerChartAlternatingAlarmLimit(int weLowerChartAlternatingAlarmLimit) {
	    this.WELowerChartAlternatingAlarmLimit = weLowerChartAlternatingAlarmLimit;
	}

	public int getWELowerChartAlternatingAlarmLength() {
		return this.WELowerChartAlternatingAlarmLength;
	}

	public void setWELowerChartAlternatingAlarmLength(int weLowerChartAlternatingAlarmLength) {
	    this.WELowerChartAlternatingAlarmLength = weLowerChartAlternatingAlarmLength;
	}

	public int getWELowerChartInsideZoneCAlarmLimit() {
		return this.WELowerChartInsideZoneCAlarmLimit;
	}

	public void setWELowerChartInsideZoneCAlarmLimit(int weLowerChartInsideZoneCAlarmLimit) {
	    this.WELowerChartInsideZoneCAlarmLimit = weLowerChartInsideZoneCAlarmLimit;
	}

	public int getWELowerChartInsideZoneCAlarmLength() {
		return this.WELowerChartInsideZoneCAlarmLength;
	}

	public void setWELowerChartInsideZoneCAlarmLength(int weLowerChartInsideZoneCAlarmLength) {
	    this.WELowerChartInsideZoneCAlarmLength = weLowerChartInsideZoneCAlarmLength;
	}

	public int getWELowerChartAltCenterLineAlarmLimit() {
		return this.WELowerChartAltCenterLineAlarmLimit;
	}

	public void setWELowerChartAltCenterLineAlarmLimit(int weLowerChartAltCenterLineAlarmLimit) {
	    this.WELowerChartAltCenterLineAlarmLimit = weLowerChartAltCenterLineAlarmLimit;
	}

	public int getWELowerChartAltCenterLineAlarmLength() {
		return this.WELowerChartAltCenterLineAlarmLength;
	}

	public void setWELowerChartAltCenterLineAlarmLength(int weLowerChartAltCenterLineAlarmLength) {
	    this.WELowerChartAltCenterLineAlarmLength = weLowerChartAltCenterLineAlarmLength;
	}

	/**
	 * The getter for the upper chart LowerZoneB Limit. It reads the separately declared field, so
	 * it returns 0 until this setter has been called.
	 */
	public int getWEUpperChartLowerZoneBAlarmLimit() {
		return this.WEUpperChartLowerZoneBAlarmLimit;
	}

	public void setWEUpperChartLowerZoneBAlarmLimit(int weUpperChartLowerZoneBAlarmLimit) {
	    this.WEUpperChartLowerZoneBAlarmLimit = weUpperChartLowerZoneBAlarmLimit;
	}

	/**
	 * Bean-style "is" accessor for a boolean property. It returns false until
	 * setUpperWEAltCenterLineAlarmEnabled(true) is called.
	 */
	public boolean isUpperWEAltCenterLineAlarmEnabled() {
		return this.UpperWEAltCenterLineAlarmEnabled;
	}

	public void setUpperWEAltCenterLineAlarmEnabled(boolean upperWEAltCenterLineAlarmEnabled) {
	    this.UpperWEAltCenterLineAlarmEnabled = upperWEAltCenterLineAlarmEnabled;
	}

	public boolean isLowerWEAltCenterLineAlarmEnabled() {
		return this.LowerWEAltCenterLineAlarmEnabled;
	}

	/**
	 * The parameter has the same name as the field, so the "this." qualifier is required. Without
	 * it the assignment would write the parameter back to itself and leave the field unchanged.
	 */
	public void setLowerWEAltCenterLineAlarmEnabled(boolean LowerWEAltCenterLineAlarmEnabled) {
	    this.LowerWEAltCenterLineAlarmEnabled = LowerWEAltCenterLineAlarmEnabled;
	}

	/**
	 * Reads the chart-independent AltCenterLine Limit. This is a different field from
	 * getWEUpperChartAltCenterLineAlarmLimit and getWELowerChartAltCenterLineAlarmLimit, and the
	 * three are never synchronized here.
	 */
	public int getWEAltCenterLineAlarmLimit() {
		return this.WEAltCenterLineAlarmLimit;
	}

	public void setWEAltCenterLineAlarmLimit(int weAltCenterLineAlarmLimit) {
		this.WEAltCenterLineAlarmLimit = weAltCenterLineAlarmLimit;
	}

	public int getWEAltCenterLineAlarmLength() {
		return this.WEAltCenterLineAlarmLength;
	}

	/**
	 * Stores the chart-independent AltCenterLine Length as given. The per-chart Length fields for
	 * the same rule keep their own values.
	 */
	public void setWEAltCenterLineAlarmLength(int weAltCenterLineAlarmLength) {
	    this.WEAltCenterLineAlarmLength = weAltCenterLineAlarmLength;
	}
}
