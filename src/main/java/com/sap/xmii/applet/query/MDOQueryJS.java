package com.sap.xmii.applet.query;

public interface MDOQueryJS extends DataQueryJS {

	/**
	 * @return the Query
	 */
	public String getQuery();

	/**
	 * @param query Query to set
	 */
	public void setQuery(String query);

	/**
	 * @param queryParams Query params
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
	 * A non-empty value makes Query or Select mode time based.
	 */
	public String getDateColumn();

	/**
	 * @param joinExpr
	 */
	public void setJoinExpr(String joinExpr);

	/**
	 * Scanned for time indicators when deciding whether the query is time based.
	 */
	public String getJoinExpr();

	public void setFilterExpr(String filterExpr);

	public String getFilterExpr();

	public void setGroupingExpr(String groupingExpr);

	public String getGroupingExpr();

	/**
	 * Stored under the key "ObjectParam." followed by the index.
	 */
	public void setObjectParam(int index, String objectParam);

	public String getObjectParam(int index);
}
