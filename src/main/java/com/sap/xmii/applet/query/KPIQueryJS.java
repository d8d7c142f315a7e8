package com.sap.xmii.applet.query;

/**
 * JavaScript methods exposed for KPI Query
 * 
 */
public interface KPIQueryJS {

	/**
	 * @return the Query
	 */
	public String getQuery();

	/**
	 * @param query Query to set
	 */
	public void setQuery(String query);

	/**
	 * @param queryParams Query params as XML
	 */
	public void setQueryParams(String queryParams);

	/**
	 * @return the Query Parameters
	 */
	public String getQueryParams();
	
	/**
	 * @param attributes comma delimited list of attributes
	 */
	public void setAttributes(String attributes);

	/**
	 * @return comma delimited list of attributes if any
	 */
	public String getAttributes();

	/**
	 * @param dateColumn
	 */
	public void setDateColumn(String dateColumn);

	/**
	 * Returns the column used to decide whether the query is time based.
	 */
	public String getDateColumn();

	/**
	 * @param joinExpr
	 */
	public void setJoinExpr(String joinExpr);

	/**
	 * The join expression is also scanned for time indicators.
	 */
	public String getJoinExpr();

	public void setFilterExpr(String filterExpr);

	public String getFilterExpr();

	public void setGroupingExpr(String groupingExpr);

	public String getGroupingExpr();

	/**
	 * The index forms part of the property key, for example "ObjectParam.2".
	 */
	public void setObjectParam(int index, String objectParam);

	public String getObjectParam(int index);
}
