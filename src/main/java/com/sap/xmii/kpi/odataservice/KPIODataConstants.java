/*
 * Collects the string names shared by the KPI OData service: request parameter names and values,
 * response field names, the DIM_ prefix for dimension response keys, and a date pattern. The tile
 * processor uses each RESPONSE_KPI_ value as both a column name and a row property name, so
 * changing a value here renames both at once.
 */
package com.sap.xmii.kpi.odataservice;

public class KPIODataConstants {

	// REQUEST PARAMETER & ITS VALUES
	public static final String KPI_NAME = "KpiName";
	public static final String NAMESPACE = "Namespace";
	public static final String MODE = "Mode";
	public static final String KPI_DURATION_CUSTOM =  "Custom";
	/**
	 * These two constants are typed Object rather than String, although their values are strings.
	 */
	public static final Object KPI_DURATION_STARTDATE = "StartDate";
	public static final Object KPI_DURATION_ENDDATE = "EndDate";
	public static final String DIMENSION_TIMESTAMP = "TimeStamp";
	public static final String DIMENSION_VALUE = "Value";
	public static final String KPI_DURATION = "Duration";
	public static final String KPI_GRANULARITY = "Granularity";
	/**
	 * The request prefix "Dim_" differs in case from the response prefix "DIM_" held in
	 * RESPONSE_KPI_DIM_PFX.
	 */
	public static final String KPI_DIMENSION_PFX = "Dim_";
	public static final String KPI_DIMENSION_VALUE = "DimensionValue";
	
	//ADDING KPI DEFINITION CONSTANTS
	public static final String RESPONSE_KPI_THRESHOLD_TYPE = "ThresholdType";
	public static final String RESPONSE_KPI_FROM_RED_LOW = "FromRedLow";
	public static final String RESPONSE_KPI_TO_RED_LOW = "ToRedLow";
	public static final String RESPONSE_KPI_FROM_YELLOW_LOW = "FromYellowLow";
	public static final String RESPONSE_KPI_TO_YELLOW_LOW = "ToYellowLow";
	/**
	 * The green from/to values end in "Low" although the constant names do not; clients see the
	 * values, not the names.
	 */
	public static final String RESPONSE_KPI_FROM_GREEN = "FromGreenLow";
	public static final String RESPONSE_KPI_TO_GREEN = "ToGreenLow";
	public static final String RESPONSE_KPI_FROM_RED_HIGH = "FromRedHigh";
	public static final String RESPONSE_KPI_TO_RED_HIGH = "ToRedHigh";
	public static final String RESPONSE_KPI_FROM_YELLOW_HIGH = "FromYellowHigh";
	public static final String RESPONSE_KPI_TO_YELLOW_HIGH = "ToYellowHigh";
	

	//REQUEST CONSTANTS
	public static final String KPI_SELECTEDDIM = "SelectedDim";
	public static final String KPI_DIMENSION = "Dimension";
	
	// RESPONSE VALUES
	public static final String RESPONSE_KPI_NAME = "NAME";
	public static final String RESPONSE_KPI_VALUE = "VALUE";
	public static final String RESPONSE_KPI_TARGET_VALUE = "TARGETVALUE";
	public static final String RESPONSE_KPI_UOM = "UOM";
	public static final String RESPONSE_KPI_TREND = "TREND";
	public static final String RESPONSE_KPI_STATUS = "STATUS";
	public static final String RESPONSE_KPI_DURATION = "DURATION";
	public static final String RESPONSE_KPI_DURATION_STARTDATE = "DURATION_STARTDATE";
	public static final String RESPONSE_KPI_DURATION_ENDDATE = "DURATION_ENDDATE";
	/**
	 * Same text that the tile processor's getDimensionResponseKey builds inline when naming
	 * dimension columns and row properties.
	 */
	public static final String RESPONSE_KPI_DIM_PFX = "DIM_"; 
	
	//API REQUEST_RESPONSE CONSTANTS
	public static final String RESPONSE_KPI_TYPE = "TYPE";
	public static final String RESPONSE_KPI_TIMESTAMP = "TIMESTAMP";
	
	//RESPONSE_DIMENSION
	public static final String RESPONSE_DIMENSION_NAME = "DIMENSION_NAME";
	public static final String RESPONSE_DIMENSION_TYPE = "DIMENSION_TYPE";
	
	//DATE FORMAT
	public static final String DATE_FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
}
