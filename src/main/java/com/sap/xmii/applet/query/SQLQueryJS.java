/*
 * Declares the accessor contract that SQLQuery implements on top of DataQueryJS: get/set pairs for
 * query text, parameters and builder parts. SQLQuery's sort expression accessors are not declared
 * here.
 */
package com.sap.xmii.applet.query;

public interface SQLQueryJS extends DataQueryJS {

    // Methods for accessing the xml data tag content
    String getQuery();

    void setQuery(String value);

    void setQueryParams(String value);

    String getQueryParams();

    void setColumns(String value);

    String getColumns();

    void setDateColumn(String value);

    String getDateColumn();

    void setJoinExpr(String value);

    String getJoinExpr();

    void setFilterExpr(String value);

    String getFilterExpr();

    void setGroupingExpr(String value);

    String getGroupingExpr();

    void setTables(String value);

    String getTables();

}
