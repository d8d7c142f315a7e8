/*
 * Query for OLAPQuery templates holding the cube, query text, indexed column aliases and a
 * NullsAsZero flag as properties. isTimeBasedQuery counts it as time-based only in Query mode when
 * the query text passes containsTimeIndicators.
 */
package com.sap.xmii.applet.query;

import java.util.Map;

/**
 * DataQuery OLAP query 
 *  
 */
public class OLAPQuery extends DataQuery implements OLAPQueryJS {
	
	public static final String TEMPLATE_TYPE_NAME = "OLAPQuery";
	public static final int MAX_COLUMNS = 128;
	public static final String MODE_QUERY = "Query";
	public static final String MODE_CUBELIST = "CubeList";
	public static final String MODE_DIMENSIONLIST = "DimensionList";
	public static final String MODE_MEASURELIST = "MeasureList";
	public static final String MODE_SAPVARIABLELIST = "SAPVariableList";
	
	public OLAPQuery(String templateName, Map<String, String> templateProperties) {
		super(templateName, templateProperties);
	}
	
	@Override
	public String getQueryType()
	{
		return TEMPLATE_TYPE_NAME;
	}
	
	public boolean isNullsAsZero() {
		// Boolean.valueOf(String) is true only for "true" in any case; null or any other text
		// gives false.
		return Boolean.valueOf(getProperty("NullsAsZero"));
	}
	
	public void setNullsAsZero(boolean value) {
		// Writes into the overrides map directly rather than through setProperty, storing "true"
		// or "false".
		overrides.put("NullsAsZero", String.valueOf(value));
	}
	
	public String getQuery() {
		return getProperty("Query");	
	}
	
	public void setQuery(String value) {
		setProperty("Query", value);
	}
	
	public String getCube() {
		return getProperty("Cube");	
	}
	
	public void setCube(String value) {
		setProperty("Cube", value);
	}
	
	/**
	 * The key is "ColumnAlias." plus the index, so 0 reads "ColumnAlias.0".
	 */
	public String getColumnAlias(int index) {
		return getProperty("ColumnAlias." + index);
	}

	public void setColumnAlias(int index, String value) {
		setProperty("ColumnAlias." + index, value);
	}
	
	public boolean isTimeBasedQuery() {
		
		// Mode is read via getProperty and compared ignoring case, so "query" also matches.
		String mode = getProperty("Mode");		
		if (MODE_QUERY.equalsIgnoreCase(mode) && containsTimeIndicators(getQuery())) {
			return true;
		}
		return false;
	}

}
