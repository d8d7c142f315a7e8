package com.sap.xmii.mdo.dao;

/**
 * This is an Info class for data persistence.
 * It adds the SQL types of the key columns.
 *
 */
public class UpdateQueryInfo extends QueryInfo {

    /**
     * The JDBC type codes of the key columns; the array is stored as given, not copied.
     */
    private int[] keyColSqlTypes;

    public UpdateQueryInfo(int[] colSqlTypes, int[] keyColSqlTypes, String sql) {
        super(colSqlTypes, sql);
        this.keyColSqlTypes = keyColSqlTypes;
    }

    public int[] getKeyColumnSQLTypes() {
        return keyColSqlTypes;
    }
}
