/*
 * Holds message keys for errors the KPI OData service reports, each constant's value being its own
 * name.
 */
package com.sap.xmii.kpi.odataservice;

public class KPIODataMessageKeys {
	/**
	 * The seven protected keys can be reached only from this package and from subclasses.
	 */
	protected static final String ERROR_UNSUPPORTED_DEFAULT_DIMENSION ="ERROR_UNSUPPORTED_DEFAULT_DIMENSION";
	protected static final String ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER = "ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER";
	protected static final String ERROR_DIMENSION_DOES_NOT_EXIST = "ERROR_DIMENSION_DOES_NOT_EXIST";
	protected static final String ERROR_ILLEGAL_DATA_EXCEPTION = "ERROR_ILLEGAL_DATA_EXCEPTION";
	protected static final String ERROR_NO_LOGGED_IN_USER = "ERROR_NO_LOGGED_IN_USER";
	protected static final String ERROR_UNSUPPORTED_VALUE_WITH_ALLOWED_VALUES = "ERROR_UNSUPPORTED_VALUE_WITH_ALLOWED_VALUES";
	protected static final String FILE_IO_ERROR = "FILE_IO_ERROR";
	/**
	 * The three duration-parameter keys are public, so code outside this package can use them.
	 */
	public static final String ERROR_CUSTOM_DURATION_PARAMETER_MISSING = "ERROR_CUSTOM_DURATION_PARAMETER_MISSING";
	public static final String ERROR_CUSTOM_DURATION_PARAMETER_INVALID = "ERROR_CUSTOM_DURATION_PARAMETER_INVALID";
	public static final String ERROR_DEFINED_DURATION_PARAMETER_INVALID = "ERROR_DEFINED_DURATION_PARAMETER_INVALID";
	
}
