/*
 * Holds one result-set column's name, SQL type code and index; the constructor sets all three
 * once, and since the class has no setters, the getters only read them back.
 */
package com.sap.xmii.bobj.crystal.util;

public final class ResultsetColumn
{

    private String columnName;
    private int    nColType;
    private int    nColIndex;

    public ResultsetColumn(String colname, int colType, int colIndex)
    {
        this.columnName = colname;
        this.nColType = colType;
        this.nColIndex = colIndex;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public int getSQLColumnType()
    {
        return nColType;
    }

    public int getColumnIndex()
    {
        return nColIndex;
    }

}
