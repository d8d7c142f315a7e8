/*
 * Query for KPIQuery templates that exposes its query, parameter and expression settings as
 * getters and setters over named keys in the inherited property store. Attributes are kept under
 * the "Tables" key, and object parameters under indexed keys of the form "ObjectParam.<n>".
 * isTimeBasedQuery decides from the mode together with the date column, join expression and filter
 * expression.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;

import java.util.Map;

public class KPIQuery extends DataQuery implements KPIQueryJS {

	public static final String TEMPLATE_TYPE_NAME = "KPIQuery";

	/**
	 * Only Query and Select are consulted by isTimeBasedQuery; Insert and Delete always give false
	 * there.
	 */
	public static final String MODE_QUERY = "Query";
	public static final String MODE_SELECT = "Select";
	public static final String MODE_INSERT = "Insert";
	public static final String MODE_DELETE = "Delete";

	public KPIQuery(String templateName, Map<String, String> templateProperties) {
		super(templateName, templateProperties);
	}

	@Override
	public String getQueryType()
	{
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
	 * Attributes share the "Tables" key, which is also a name the factory checks among applet
	 * parameters when choosing Defaults/SQLQuery.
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
	 * Mode matching is case-sensitive here, unlike ETCQuery, so "select" gives false. A non-empty
	 * DateColumn alone is enough. Otherwise the join expression and then the filter expression go
	 * to containsTimeIndicators, stopping at the first true.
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
	 * The index is appended as given, so 3 reads "ObjectParam.3"; no range is checked.
	 */
	public String getObjectParam(int index) {
		return getProperty("ObjectParam." + index);
	}

	public void setObjectParam(int index, String value) {
		setProperty("ObjectParam." + index, value);
	}
}
