package com.sap.xmii.applet.query;

/**
 * JavaScript methods exposed for OLAP Query
 *
 */
public interface OLAPQueryJS extends DataQueryJS {
	/**
	 * Returns alias for column by index e.g. <ColumnAlias.0>Average Cycle Time</ColumnAlias.0>
	 * @param index index of column
	 * @return alias of column
	 */
	public String getColumnAlias(int index);

	/**
	 * Sets the alias for a column by index
	 * @param index index of column
	 * @param alias alias name
	 */
	public void setColumnAlias(int index, String alias);

	/**
	 * Sets the cube to query
	 * @param cube cube to query
	 */
	public void setCube(String cube);

	/**
	 * Returns the cube being queried
	 * @return cube to query
	 */
	public String getCube();

	/**
	 * Sets the query string
	 * @param query query string
	 */
	public void setQuery(String query);

	/**
	 * Returns the query being used
	 * @return query string
	 */
	public String getQuery();
}
