/*
 * Adapts a list of MII column definitions to the ColumnsIterator cursor used for table metadata.
 * next() advances over the list and stores the current column, which the name, type and size
 * getters read; call next() before them, since until then the current column is null. Catalog,
 * schema and table names are fixed at construction and repeated for every column, and most other
 * metadata getters return constants.
 */
package com.sap.hana.mii.protocol.handler;

import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;
import com.sap.hana.mii.client.MIIColumn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class MIIColumnIterator implements ColumnsIterator{

    Iterator<MIIColumn> iter;
    MIIColumn column;
    String catalog;
    String schema;
    String table;
    int defaultStrLength;
    
    /**
     * strLength is the fallback size reported for columns whose Length is zero or negative.
     */
    public MIIColumnIterator(String catalog, String schema, String table, ArrayList<MIIColumn> columns, int strLength) {
        iter = columns.iterator(); 
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.defaultStrLength = strLength;
    }
    @Override
    public boolean next() throws SQLException {
        if (null != iter && iter.hasNext()) {
            column = iter.next();
            return true;
        }
            
        return false;
    }

    @Override
    public String getCatalogName() throws SQLException {
        return catalog;
    }

    @Override
    public String getSchemaName() throws SQLException {
        return schema;
    }

    @Override
    public String getTableName() throws SQLException {
        return table;
    }

    @Override
    public String getColumnName() throws SQLException {
        return null != column ? column.Name : null;
    }

    @Override
    public short getDataType() throws SQLException {
        return null != column ? (short) column.SQLDataType : null;
    }

    /**
     * With a fallback of 256, a column of Length 0 reports 256 while one of Length 40 reports 40;
     * getBufferLength applies the same rule.
     */
    @Override
    public int getColumnSize() throws SQLException {
        return (null != column && column.Length > 0) ? column.Length : this.defaultStrLength;
    }

    @Override
    public int getBufferLength() throws SQLException {
        return (null != column && column.Length > 0) ? column.Length : this.defaultStrLength;
    }

    @Override
    public short getDecimalDisgits() throws SQLException {
        return 0;
    }

    @Override
    public short getNumPrecRadix() throws SQLException {
        return 0;
    }

    /**
     * Each column is reported with nullable code 1; the column definition is not consulted.
     */
    @Override
    public short getNullable() throws SQLException {
        return 1;
    }

    @Override
    public String getRemarks() throws SQLException {
        return null;
    }

    @Override
    public String getColummDefault() throws SQLException {
        return null;
    }

    /**
     * Returns the same value as getDataType.
     */
    @Override
    public short getSQLDataType() throws SQLException {
        return null != column ? (short) column.SQLDataType : null;
    }

    @Override
    public short getSQLDateTimeSub() throws SQLException {
        return 0;
    }

    @Override
    public int getCharOctetLength() throws SQLException {
        return 0;
    }

    /**
     * Every column reports position 0; the list order is not reflected.
     */
    @Override
    public int getOrdinalPosition() throws SQLException {
        return 0;
    }

    @Override
    public String getIsNullableString() throws SQLException {
        return null;
    }

    @Override
    public String getDataTypeName() throws SQLException {
        return null;
    }
    @Override
    public void close() throws SQLException {
        // nothing to close
        
    }

}
