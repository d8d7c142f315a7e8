package com.sap.xmii.applet.query;

/**
 * Interface exposing the properties of an AlarmQuery.
 *
 */
public interface AlarmQueryJS 
	extends DataQueryJS 
{		
	/**
	 * the filter expression used to filter the data obtained from the AlarmTable.
	 * @return the filter expression.
	 */
	public String getFilterExpr();
	/**
	 * Sets the filter expression used to filter the data obtained from the AlarmTable.
	 * @param expr the filter expression.
	 */
	public void setFilterExpr(String expr);
	/**
	 * The sort expression used to sort the data obtained from the AlarmTable.
	 * @return the sort expression.
	 */
	public String getSortExpr();
	/**
	 * Sets the sort expression used to sort the data obtained from the AlarmTable.
	 * @param expr the sort expression.
	 */
	public void setSortExpr(String expr);
}
