/*
 * Holds an SQL string together with an int array of column SQL type codes, both replaceable
 * through setters.
 */
package com.sap.xmii.mdo.dao;

/**
 * This is an Info class for data persistence.
 * It may include info for insertion and update.
 *
 */
public class QueryInfo {

    private int[] columnSQLTypes;
    private String sql;

    public QueryInfo(int[] colSqlTypes, String sql) {
        // The array is kept as passed, not copied, so later changes by the caller are seen here.
        this.columnSQLTypes = colSqlTypes;
        this.sql = sql;
    }

    public int[] getColumnSQLTypes() {
        return columnSQLTypes;
    }

    public void setColumnSQLTypes(int[] columnSQLTypes) {
        this.columnSQLTypes = columnSQLTypes;
    }


    public String getSql() {
        return sql;
    }

    public void setSql(String insertSQL) {
        this.sql = insertSQL;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[ QueryInfo "); 
        // Appending an int array prints its type and identity hash, not its elements.
        buf.append("columnSQLTypes=").append(columnSQLTypes);
        buf.append(",sql=").append(sql);
        buf.append("]");
        return buf.toString();
    }

}
