// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.sql.JDBCType;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * What the dictionary knows of one java.sql.Types type: its standard SQL name, whether it takes a
 * length and decimals, and how default values of it are written.
 */
public class JavaSqlTypeInfo {

    private final int javaSqlType;

    protected JavaSqlTypeInfo(int javaSqlType) {
        this.javaSqlType = javaSqlType;
    }

    /** Characters are stored one byte each here, so lengths are never scaled. */
    public boolean hasByteFactor() {
        return false;
    }

    public int getByteFactor() {
        return 1;
    }

    /** Tells whether the type is declared with a length (or precision): TYPE(n). */
    public boolean hasLengthAttribute() {
        switch (javaSqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.DECIMAL:
        case Types.NUMERIC:
            return true;
        default:
            return false;
        }
    }

    /** Tells whether the type is declared with decimals: TYPE(n,d). */
    public boolean hasDecimals() {
        return javaSqlType == Types.DECIMAL || javaSqlType == Types.NUMERIC;
    }

    /** The length that a column of length 0 gets in DDL. */
    public long getDdlDefaultLength() {
        return hasDecimals() ? 31 : hasLengthAttribute() ? 255 : 0;
    }

    /** The format of a date, time or timestamp default as callers give it; null for other types. */
    public DateFormat getFormatterForDefaultString() {
        return format("yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** Returns the standard SQL type this type is declared with, without length. */
    String getDdlName(long length) {
        switch (javaSqlType) {
        case Types.TINYINT:
            return "SMALLINT";
        case Types.DOUBLE:
            return "DOUBLE PRECISION";
        case Types.NCHAR:
            return "CHAR";
        case Types.NVARCHAR:
            return "VARCHAR";
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
            return length > 0 ? "VARCHAR" : "CLOB";
        case Types.NCLOB:
            return "CLOB";
        case Types.LONGVARBINARY:
            return "BLOB";
        case Types.BIT:
            return "BOOLEAN";
        default:
            return JDBCType.valueOf(javaSqlType).getName();
        }
    }

    /** Returns the bytes a value of the type takes in a row, for the width checks. */
    long getWidth(long length) {
        switch (javaSqlType) {
        case Types.CLOB:
        case Types.NCLOB:
        case Types.BLOB:
        case Types.LONGVARBINARY:
            return 0;
        default:
            if (!hasLengthAttribute()) {
                return 8;
            }
            long n = length > 0 ? length : getDdlDefaultLength();
            return hasDecimals() ? n / 2 + 1 : n;
        }
    }

    /** Returns a new formatter of the pattern for this date type, or null. */
    protected DateFormat format(String date, String time, String timestamp) {
        switch (javaSqlType) {
        case Types.DATE:
            return new SimpleDateFormat(date);
        case Types.TIME:
            return new SimpleDateFormat(time);
        case Types.TIMESTAMP:
            return new SimpleDateFormat(timestamp);
        default:
            return null;
        }
    }

    int getJavaSqlType() {
        return javaSqlType;
    }
}
