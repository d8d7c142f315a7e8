/*
 * Maps JDBC column type codes from java.sql.Types to the short type codes and type names used by
 * the ODBC side of the provider. The two lookup methods take the same set of input codes, and for
 * each one the name returned by getODBCTypeName matches the code returned by getODBCType. Any code
 * outside that set makes both methods throw SQLException instead of falling back to a default.
 */
package com.sap.hana.dbprovider.util;

import java.sql.SQLException;
import java.sql.Types;

public class ODBCTypeMapping {
  /**
   * ODBC SQL type codes as shorts, package-private so other classes in this package can read them;
   * several share values with the matching java.sql.Types constants.
   */
  static final short ODBC_SQL_CHAR = 1;
  static final short ODBC_SQL_VARCHAR = 12;
  static final short ODBC_SQL_LONGVARCHAR = -1;
  static final short ODBC_SQL_WCHAR = -8;
  static final short ODBC_SQL_WVARCHAR = -9;
  static final short ODBC_SQL_WLONGVARCHAR = -10;
  static final short ODBC_SQL_DECIMAL = 3;
  static final short ODBC_SQL_NUMERIC = 2;
  static final short ODBC_SQL_SMALLINT = 5;
  static final short ODBC_SQL_INTEGER = 4;
  static final short ODBC_SQL_REAL = 7;
  static final short ODBC_SQL_FLOAT = 6;
  static final short ODBC_SQL_DOUBLE = 8;
  static final short ODBC_SQL_BIT = (short) -7;
  static final short ODBC_SQL_TINYINT = (short) -6;
  static final short ODBC_SQL_BIGINT = (short) -5;
  static final short ODBC_SQL_BINARY = (short) -2;
  static final short ODBC_SQL_VARBINARY = (short) -3;
  static final short ODBC_SQL_LONGVARBINARY = (short) -4;
  static final short ODBC_SQL_TYPE_DATE = 91;
  static final short ODBC_SQL_TYPE_TIME = 92;
  static final short ODBC_SQL_TYPE_TIMESTAMP = 93;
  static final short ODBC_SQLINTERVAL_MONTH = 102;
  static final short ODBC_SQLINTERVAL_YEAR = 101;
  static final short ODBC_SQLINTERVAL_YEAR_TO_MONTH = 107;
  static final short ODBC_SQLINTERVAL_DAY = 103;
  static final short ODBC_SQLINTERVAL_HOUR = 104;
  static final short ODBC_SQLINTERVAL_MINUTE = 105;
  static final short ODBC_SQLINTERVAL_SECOND = 106;
  static final short ODBC_SQLINTERVAL_DAY_TO_HOUR = 108;
  static final short ODBC_SQLINTERVAL_DAY_TO_MINUTE = 109;
  static final short ODBC_SQLINTERVAL_DAY_TO_SECOND = 110;
  static final short ODBC_SQLINTERVAL_HOUR_TO_MINUTE = 111;
  static final short ODBC_SQLINTERVAL_HOUR_TO_SECOND = 112;
  static final short ODBC_SQLINTERVAL_MINUTE_TO_SECOND = 113;
  static final short ODBC_SQL_GUID = (short) -11;

  /**
   * Most cases return the input code unchanged; only BOOLEAN and NCHAR are remapped. A new type
   * must be added here and in getODBCTypeName together, or the two lookups will disagree.
   */
  public static short getODBCType(int columnType) throws SQLException {
    switch (columnType) {
      case Types.VARCHAR:
        // The Types constants are int compile-time constants that fit in a short, so returning
        // them needs no cast.
        return Types.VARCHAR;

      case Types.DECIMAL:
        return Types.DECIMAL;
      case Types.INTEGER:
        return Types.INTEGER;
      case Types.SMALLINT:
        return Types.SMALLINT;
      case Types.FLOAT:
        return Types.FLOAT;
      case Types.REAL:
        return Types.REAL;
      case Types.BIGINT:
        return Types.BIGINT;
      case Types.TINYINT:
        return Types.TINYINT;
      case Types.BINARY:
        return Types.BINARY;
      case Types.VARBINARY:
        return Types.VARBINARY;
      case Types.DATE:
        return Types.DATE;
      case Types.TIME:
        return Types.TIME;
      case Types.TIMESTAMP:
        return Types.TIMESTAMP;

      case Types.NUMERIC:
        return Types.NUMERIC;
      case Types.BOOLEAN:
        // BOOLEAN has no code of its own here and is sent as SMALLINT, so Types.BOOLEAN (16)
        // returns 5.
        return Types.SMALLINT;
      case Types.DOUBLE:
        return Types.DOUBLE;
      case Types.NVARCHAR:
        return Types.NVARCHAR;
      case Types.NCHAR:
        // JDBC NCHAR (-15) has no ODBC equivalent with the same value, so it is translated to the
        // ODBC wide-char code: getODBCType(-15) returns -8.
        return ODBC_SQL_WCHAR;
      default:
        // Unlisted types fail here; for example Types.CHAR (1) throws "Unsupported data type 1."
        throw new SQLException("Unsupported data type "
            + Integer.toString(columnType) + ".");
    }
  }

  public static String getODBCTypeName(int columnType) throws SQLException {
    switch (columnType) {
      case Types.VARCHAR:
        return "VARCHAR";

      case Types.DECIMAL:
        return "DECIMAL";
      case Types.INTEGER:
        return "INTEGER";
      case Types.SMALLINT:
        return "SMALLINT";
      case Types.FLOAT:
        return "FLOAT";
      case Types.REAL:
        return "REAL";
      case Types.BIGINT:
        return "BIGINT";
      case Types.TINYINT:
        return "TINYINT";
      case Types.BINARY:
        return "BINARY";
      case Types.VARBINARY:
        return "VARBINARY";
      case Types.DATE:
        return "DATE";
      case Types.TIME:
        return "TIME";
      case Types.TIMESTAMP:
        return "TIMESTAMP";

      case Types.NUMERIC:
        return "NUMERIC";
      case Types.BOOLEAN:
        // Reports SMALLINT rather than BOOLEAN so the name matches the code that getODBCType
        // returns for this case.
        return "SMALLINT";
      case Types.DOUBLE:
        return "DOUBLE";
      case Types.NVARCHAR:
        return "NVARCHAR";
      case Types.NCHAR:
        return "NCHAR";
      default:
        throw new SQLException("Unsupported data type "
            + Integer.toString(columnType) + ".");
    }
  }
}
