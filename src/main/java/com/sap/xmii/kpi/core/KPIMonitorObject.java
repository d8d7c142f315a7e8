/*
 * Carries everything shown for one KPI in the monitor: its type, data type, aggregation,
 * description and unit, and its colored threshold ranges. It also holds the templates for data and
 * display, the current value, trend, status and message, plus a time zone and a collection
 * interval. It adds these to the search fields it inherits and does no computation, so every rule
 * about the values lies with the code that fills them. Defaults are set so that the enum and text
 * fields read as unknown, undefined or empty, not null, until replaced.
 */
package com.sap.xmii.kpi.core;

import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIDataType;
import com.sap.xmii.bls.sdk.KPIMonitorMessageSeverity;
import com.sap.xmii.bls.sdk.KPIStatus;
import com.sap.xmii.bls.sdk.KPITrend;
import com.sap.xmii.bls.sdk.KPIType;
import com.sap.xmii.system.Logger;

import java.util.TimeZone;

public class KPIMonitorObject  extends KPIMonitorSearchObject {    
    
    /**
     * Static and shared by every instance; setLOG replaces it for the whole class, not for one
     * object.
     */
    private static Logger LOG = new Logger(KPIMonitorObject.class);
    /**
     * Kept separately from the parent's mode by the overriding accessors below; -1 marks a mode
     * that has not been set.
     */
    private int mode = -1;
    
    // General Parameters
    private KPIType kpiType = KPIType.UNKNOWN_KPITYPE;
    /**
     * Enum fields start at their UNKNOWN or UNDEFINED members, so readers can compare without a
     * null check.
     */
    private KPIDataType dataType = KPIDataType.UNKNOWN_KPIDATATYPE;
    private KPIAggregation aggregation = KPIAggregation.UNKNOWN;
    private String kpiDescription = "";
    private String unitOfMeasue = "";
    /**
     * Stored as text, not as a number like the thresholds, so no numeric parsing happens here.
     */
    private String targetValue = "";
    
    // Threshold Parameters 
    // Red, Yellow, Green ranges
    private double fromValue_Red;
    /**
     * Threshold bounds default to 0.0 and are stored without any check that from is below to or
     * that ranges do not overlap.
     */
    private double toValue_Red;
    private double fromValue_Yellow;
    private double toValue_Yellow;
    private double fromValue_Green;
    private double toValue_Green;
    
    // Lower Red, Yellow ranges
    private double fromValue_LowerRed;
    /**
     * The lower red and yellow ranges are held apart from the upper ones, giving four more bounds
     * with the same 0.0 default.
     */
    private double toValue_LowerRed;
    private double fromValue_LowerYellow;
    private double toValue_LowerYellow;
    
    // DataSource Parameters 
    private String queryTemplate ="";  
    /**
     * Both template names start empty, not null.
     */
    private String displayTemplate ="";  
    
    /**
     * Stored as text, so the caller decides how a numeric value is rendered.
     */
    private String currentValue = "";
    
    private KPITrend trend = KPITrend.UNDEFINED;
    private KPIStatus status = KPIStatus.UNDEFINED;
    /**
     * Starts with an UNDEFINED severity and empty text, so the getter returns a message object
     * even when none was assigned.
     */
    private KPIMonitorMessage kpiMonitorMessageInfo = new KPIMonitorMessage(KPIMonitorMessageSeverity.UNDEFINED, "");
        
    /**
     * No default; stays null until setTimezone is called.
     */
    private TimeZone timezone;
    /**
     * Stored as free text and null until set; nothing here parses it.
     */
    private String equidistantDataCollectionInterval;    
    
    
    public static Logger getLOG() {
      return LOG;
    }

    public static void setLOG(Logger lOG) {
      LOG = lOG;
    }

    @Override
    public int getMode() {
      return mode;
    }

    @Override
    public void setMode(int mode) {
      this.mode = mode;
    }

    public KPIType getKpiType() {
      return kpiType;
    }

    public void setKpiType(KPIType kpiType) {
      this.kpiType = kpiType;
    }

    public KPIDataType getDataType() {
      return dataType;
    }

    public void setDataType(KPIDataType dataType) {
      this.dataType = dataType;
    }

    public KPIAggregation getAggregation() {
      return aggregation;
    }

    public void setAggregation(KPIAggregation aggregation) {
      this.aggregation = aggregation;
    }

    public String getKpiDescription() {
      return kpiDescription;
    }

    public void setKpiDescription(String kpiDescription) {
      this.kpiDescription = kpiDescription;
    }

    public String getUnitOfMeasue() {
      return unitOfMeasue;
    }

    public void setUnitOfMeasue(String unitOfMeasue) {
      this.unitOfMeasue = unitOfMeasue;
    }

    public String getTargetValue() {
      return targetValue;
    }

    public void setTargetValue(String targetValue) {
      this.targetValue = targetValue;
    }

    public double getFromValue_Red() {
      return fromValue_Red;
    }

    public void setFromValue_Red(double fromValue_Red) {
      this.fromValue_Red = fromValue_Red;
    }

    public double getToValue_Red() {
      return toValue_Red;
    }

    public void setToValue_Red(double toValue_Red) {
      this.toValue_Red = toValue_Red;
    }

    public double getFromValue_Yellow() {
      return fromValue_Yellow;
    }

    public void setFromValue_Yellow(double fromValue_Yellow) {
      this.fromValue_Yellow = fromValue_Yellow;
    }

    public double getToValue_Yellow() {
      return toValue_Yellow;
    }

    public void setToValue_Yellow(double toValue_Yellow) {
      this.toValue_Yellow = toValue_Yellow;
    }

    public double getFromValue_Green() {
      return fromValue_Green;
    }

    public void setFromValue_Green(double fromValue_Green) {
      this.fromValue_Green = fromValue_Green;
    }

    public double getToValue_Green() {
      return toValue_Green;
    }

    public void setToValue_Green(double toValue_Green) {
      this.toValue_Green = toValue_Green;
    }

    public double getFromValue_LowerRed() {
      return fromValue_LowerRed;
    }

    public void setFromValue_LowerRed(double fromValue_LowerRed) {
      this.fromValue_LowerRed = fromValue_LowerRed;
    }

    public double getToValue_LowerRed() {
      return toValue_LowerRed;
    }

    public void setToValue_LowerRed(double toValue_LowerRed) {
      this.toValue_LowerRed = toValue_LowerRed;
    }

    public double getFromValue_LowerYellow() {
      return fromValue_LowerYellow;
    }

    public void setFromValue_LowerYellow(double fromValue_LowerYellow) {
      this.fromValue_LowerYellow = fromValue_LowerYellow;
    }

    public double getToValue_LowerYellow() {
      return toValue_LowerYellow;
    }

    public void setToValue_LowerYellow(double toValue_LowerYellow) {
      this.toValue_LowerYellow = toValue_LowerYellow;
    }

    public String getQueryTemplate() {
      return queryTemplate;
    }

    public void setQueryTemplate(String queryTemplate) {
      this.queryTemplate = queryTemplate;
    }

    public String getDisplayTemplate() {
      return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
      this.displayTemplate = displayTemplate;
    }

    public String getCurrentValue() {
      return currentValue;
    }

    public void setCurrentValue(String currentValue) {
      this.currentValue = currentValue;
    }

    public KPITrend getTrend() {
      return trend;
    }

    public void setTrend(KPITrend trend) {
      this.trend = trend;
    }

    public KPIStatus getStatus() {
      return status;
    }

    public void setStatus(KPIStatus status) {
      this.status = status;
    }

    public KPIMonitorMessage getKpiMonitorMessageInfo() {
      return kpiMonitorMessageInfo;
    }

    /**
     * The setter is named setKpiMessageInfo while the getter is getKpiMonitorMessageInfo, so
     * callers must use these exact names.
     */
    public void setKpiMessageInfo(KPIMonitorMessage kpiMonitorMessageInfo) {
      this.kpiMonitorMessageInfo = kpiMonitorMessageInfo;
    }

    public void setTimezone(TimeZone timezone) {
      this.timezone = timezone;
    }

    public TimeZone getTimezone() {
      return timezone;
    }

    public void setEquidistantDataCollectionInterval(
		String equidistantDataCollectionInterval) {
		this.equidistantDataCollectionInterval = equidistantDataCollectionInterval;
	}


	public String getEquidistantDataCollectionInterval() {
		return equidistantDataCollectionInterval;
	}


	

    
    
}
