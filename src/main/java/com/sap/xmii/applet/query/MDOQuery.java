/*
 * Query for MDOQuery templates that stores its query, parameters, expressions, date column, object
 * parameters and NativeMode as named properties in the inherited store. Attributes use the
 * "Tables" key, and object parameters use "ObjectParam.<n>". isTimeBasedQuery applies the same
 * rule as KPIQuery: only Query or Select mode qualifies, decided by the date column, join
 * expression or filter expression.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;

import java.util.Map;

public class MDOQuery extends DataQuery implements MDOQueryJS {
	public static final int MAX_TABLES = 10;
	public static final int MAX_COLUMNS = 128;
	public static final String TEMPLATE_TYPE_NAME = "MDOQuery";
	public static final String MODE_QUERY = "Query";
	public static final String MODE_SELECT = "Select";
	public static final String MODE_INSERT = "Insert";
	public static final String MODE_UPDATE = "Update";
	public static final String MODE_DELETE = "Delete";
	public static final String MODE_JOIN = "Join";
	public static final String AS_EXPRESSION = " AS ";
	public static final String DOT = ".";
	
	public MDOQuery(String templateName, Map<String, String> templateProperties) {
		super(templateName, templateProperties);
	}
	
	@Override
	public String getQueryType() {
		return TEMPLATE_TYPE_NAME;
	}

	public String getQuery() {
		return getProperty("Query");
	}

	public void setQuery(String value) {
		setProperty("Query", value);
	}

	public String getQueryParams() {
		return getProperty("QueryParams");
	}

	public void setQueryParams(String value) {
		setProperty("QueryParams", value);
	}

	public String getJoinExpr() {
		return getProperty("JoinExpr");
	}

	public void setJoinExpr(String value) {
		setProperty("JoinExpr", value);
	}

	public String getFilterExpr() {
		return getProperty("FilterExpr");
	}

	public void setFilterExpr(String value) {
		setProperty("FilterExpr", value);
	}

	public String getSortExpr() {
		return getProperty("SortExpr");
	}

	public void setSortExpr(String value) {
		setProperty("SortExpr", value);
	}

	public String getGroupingExpr() {
		return getProperty("GroupingExpr");
	}

	public void setGroupingExpr(String value) {
		setProperty("GroupingExpr", value);
	}

	/**
	 * Attributes are read from and written to the "Tables" key, not an "Attributes" key.
	 */
	public String getAttributes() {
		return getProperty("Tables");
	}

	public void setAttributes(String value) {
		setProperty("Tables", value);
	}

	public String getDateColumn() {
		return getProperty("DateColumn");
	}

	public void setDateColumn(String value) {
		setProperty("DateColumn", value);
	}

	/**
	 * Mode is compared case-sensitively, so "query" gives false, as do Insert, Update, Delete and
	 * Join. Within Query or Select, a non-empty DateColumn returns true immediately. Otherwise the
	 * join expression and then the filter expression are passed to containsTimeIndicators. For
	 * example, Select with no DateColumn and no time indicator in either expression returns false.
	 */
	public boolean isTimeBasedQuery() {
		String mode = getMode();
		if (!StringUtil.isNullOrEmpty(mode)){
			if(mode.equals(MODE_QUERY) || mode.equals(MODE_SELECT)){
				if(!StringUtil.isNullOrEmpty(getDateColumn())){
					return true;
				} else if(containsTimeIndicators(getJoinExpr())){
					return true;
				} else if(containsTimeIndicators(getFilterExpr())){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The index is appended as given, so 0 reads "ObjectParam.0"; no range or MAX_COLUMNS check is
	 * made.
	 */
	public String getObjectParam(int index) {
		return getProperty("ObjectParam." + index);
	}

	public void setObjectParam(int index, String value) {
		setProperty("ObjectParam." + index, value);
	}
	
	/**
	 * NativeMode is not among the methods declared in MDOQueryJS.
	 */
	public String getNativeMode() {
		return getProperty("NativeMode");
	}
	
	public void setNativeMode(String value) {
		setProperty("NativeMode", value);
	}
}
