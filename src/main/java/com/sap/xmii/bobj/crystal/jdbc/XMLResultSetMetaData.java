package com.sap.xmii.bobj.crystal.jdbc;

import com.sap.xmii.bobj.crystal.util.ResultsetColumn;
import com.sap.xmii.bobj.crystal.util.Tracer;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Column metadata is built from the column elements once, in the constructor; every per-column
 * getter takes a 1-based index and reads the list at index - 1.
 */
public class XMLResultSetMetaData implements ResultSetMetaData {

	//column list
	private ArrayList columnList;
	private Tracer tracerInst;
	private String errorMsgForException;

	/**
	 * constructor
	 * @param columnNodes		an array of column nodes
	 */
	public XMLResultSetMetaData(Element[] columnNodes) {
		columnList = new ArrayList();
		tracerInst = Tracer.getInstance();
		errorMsgForException = "";
		tracerInst.traceDebug("XMLResultSetMetaData::Constructor");
		// A null array gives a metadata object with no columns, and getColumnCount then returns 0.
		if (columnNodes != null) {
			for (int i = 0; i < columnNodes.length; i++) {
				Element e = columnNodes[i];
				String sColName = e.getAttribute("Name");
				// The SQLDataType attribute has to hold a decimal int, because Integer.parseInt
				// throws NumberFormatException on a missing, empty or non-numeric value, and that
				// ends the constructor.
				int nColType = Integer.parseInt(e.getAttribute("SQLDataType"));
				// The third argument is the 0-based position of the column in the array, so the
				// list order matches the document order.
				columnList.add(new ResultsetColumn(sColName, nColType, i));
			}
		}

	}

	/**
	 * Unwraps this object as an instance of a certain interface.
	 * @param iface Interface.
	 * @return Instance if implemented or null.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	/**
	 * Checks whether this object implements a certain interface.
	 * @param iface Interface.
	 * @return True if it implements the interface, false otherwise.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	/**
	 * @return Returns the number of columns in this <code>ResultSet</code> object.
	 * @exception SQLException   if a database access error occurs
	 */
	public int getColumnCount() throws SQLException {
		return columnList.size();
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return the suggested column title for use in printouts and
	 *         displays. The suggested title is usually specified
	 *         by the SQL <code>AS</code> clause.  If a SQL <code>AS</code> is
	 *         not specified, the value returned from getColumnName will
	 *         be the same as the value returned by this function.  If a
	 *         title does not exist, then "" is returned.
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public String getColumnLabel(int column) throws SQLException {
		// The label and the name come from the same field, so both always return the same text. An
		// index outside 1..count throws IndexOutOfBoundsException, not SQLException.
		return ((ResultsetColumn)columnList.get(column - 1)).getColumnName();
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return column name as string
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public String getColumnName(int column) throws SQLException {
		return ((ResultsetColumn)columnList.get(column - 1)).getColumnName();
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return schema name ( for JDBC jsut "QUERY" )
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public String getSchemaName(int column) throws SQLException {
		return "QUERY";
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return table name (for JDBC just "" )
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public String getTableName(int column) throws SQLException {
		return "";
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return catalog name (in JDBC just "" )
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public String getCatalogName(int column) throws SQLException {
		return "";
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return internal type code from java.sql.Types
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public int getColumnType(int column) throws SQLException {
		// The stored type is the source type from the XML, so it is folded into the reduced
		// internal set here. For example, a VARCHAR column reports CHAR and a DECIMAL column
		// reports DOUBLE.
		int nType = ((ResultsetColumn)columnList.get(column - 1)).getSQLColumnType();
		return getInternalJDBCType(nType);
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return string represention of type
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public String getColumnTypeName(int column) throws SQLException {
		// The argument is already an internal type, so the name matches what getColumnType
		// reports, not the source type.
		int nType = getColumnType(column);
		return getNameOfInternalType(nType);
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return true or false ( not supported in XII )
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	/**
	 * @return true or false ( not supported in XII )
	 * @param column  the first column is 1, the second is 2, ...
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isReadOnly(int column) throws SQLException {
		return true;
	}

	/**
	 * @return true or false ( not supported in XII )
	 * @param column  the first column is 1, the second is 2, ...
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

/**
 * Follow methods are not largely supported in XII
 *
 * For so some of them may return trivial results
 */
	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return true if the column's type is case sensitive
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isCaseSensitive(int column) throws SQLException {
		// This and the other per-type answers below all take the mapped internal type, so a source
		// DATE column is answered as TIMESTAMP.
		int nType = getColumnType(column);
		return hasCaseSensitive(nType);
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return true or false ( not supported in XII )
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isSearchable(int column) throws SQLException {
		return true;
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return  true or false ( not supported in XII )
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	/**
	 * Indicates the nullability of values in the designated column.
	 *
	 * @param column the first column is 1, the second is 2...
	 * @return the nullability status of the given column;
	 *          one of <code>columnNoNulls</code>, <code>columnNullable</code> or
	 *          <code>columnNullableUnknown</code>
	 * @exception SQLException
	 *            if a database access error occurs
	 */
	public int isNullable(int column) throws SQLException {
		return ResultSetMetaData.columnNullable;
	}

	/**
	 * @return true if the column's type is signed
	 * @param column  the first column is 1, the second is 2, ...
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isSigned(int column) throws SQLException {
		int nType = getColumnType(column);
		return hasSign(nType);
	}

	/**
	 * @return true or false ( not supported in XII )
	 * @param column  the first column is 1, the second is 2, ...
	 * @exception SQLException if a database access error occurs
	 */
	public boolean isWritable(int column) throws SQLException {
		return false;
	}

	/**
	 * Indicates the designated column's normal maximum width in characters.
	 *
	 * @param column the first column is 1, the second is 2, ...
	 * @return the normal maximum number of characters allowed as the width
	 *          of the designated column
	 * @exception SQLException if a database access error occurs
	 */
	public int getColumnDisplaySize(int column) throws SQLException {
		// Display size and precision use the same table, so for a DOUBLE column both return 20.
		int nType = getColumnType(column);
		return getPrecisionForInternalSQLType(nType);
	}

	/**
	 * Gets the name of the Java class whose instances
	 * should be passed to method <code>ResultSet.getObject</code> to fetch
	 * the value in the column.
	 *
	 * @param column the first column is 1, the second is 2, ...
	 * @return the fully-qualified name of the class in the Java programming
	 *          language that would be used by the method
	 * <code>ResultSet.getObject</code>  to retrieve the value in the specified column.
	 * This is the class name used for custom mapping.
	 * @exception SQLException if a database access error occurs
	 */
	public String getColumnClassName(int column) throws SQLException {
		int nType = getColumnType(column);
		return getClassNameForInternalJDBCType(nType);
	}

	/**
	 * Helper function to map source SQL data types to internal JDBC types
	 *
	 * @param SQLDataType
	 * @return internal JDBC type
	 */
	public static int getInternalJDBCType(int SQLDataType) {

		// The result is always one of the seven types returned by getAvailableInternalJDBCTypes.
		// Any source code not listed falls back to CHAR.
		switch (SQLDataType) {
			case Types.CHAR :
			case Types.VARCHAR :
				return Types.CHAR;
			case Types.FLOAT :
			case Types.DECIMAL :
			case Types.NUMERIC :
			case Types.REAL :
			case Types.DOUBLE :
				return Types.DOUBLE;
			case Types.TIMESTAMP :
			case Types.TIME :
			case Types.DATE :
				return Types.TIMESTAMP;
			case Types.BIGINT :
				return Types.BIGINT;
			// BIT is reported as SMALLINT, not BOOLEAN, so only a source BOOLEAN stays BOOLEAN.
			case Types.BIT :
				return Types.SMALLINT;
			case Types.BOOLEAN :
				return Types.BOOLEAN;
			case Types.INTEGER :
				return Types.INTEGER;
			case Types.SMALLINT :
				return Types.SMALLINT;
			case Types.TINYINT :
				return Types.SMALLINT;
			default :
				return Types.CHAR;
		}

	}

	/**
	 * DECIMAL, NUMERIC and REAL also give "CHAR" here. getInternalJDBCType maps all three to
	 * DOUBLE, so a column read through getColumnTypeName never reaches those cases.
	 */
	public static String getNameOfInternalType(int internalSQLType) {

		switch (internalSQLType) {
			case Types.CHAR :
			case Types.VARCHAR :
			case Types.DECIMAL :
			case Types.NUMERIC :
			case Types.REAL :
				return "CHAR";
			case Types.DOUBLE :
				return "DOUBLE PRECISION";
			case Types.TIMESTAMP :
				return "TIMESTAMP";
			case Types.BIGINT :
				return "BIGINT";
			case Types.BOOLEAN :
				return "BOOLEAN";
			case Types.INTEGER :
				return "INTEGER";
			case Types.SMALLINT :
				return "SMALLINT";
			default :
				return "CHAR";
		}
	}

	/**
	 * Every type not listed counts as signed, including SMALLINT, INTEGER, BIGINT and DOUBLE.
	 */
	public static boolean hasSign(int internalSQLType) {
		switch (internalSQLType) {
			case Types.CHAR :
			case Types.TIMESTAMP :
			case Types.BOOLEAN :
				return false;
			default :
				return true;
		}
	}

	/**
	 * Only the listed non-character types are case insensitive; any unlisted code is treated like
	 * a string.
	 */
	public static boolean hasCaseSensitive(int internalSQLType) {
		switch (internalSQLType) {
			case Types.CHAR : //String is case sensitive
				return true;
			case Types.TIMESTAMP :
			case Types.SMALLINT :
			case Types.INTEGER :
			case Types.DOUBLE :
			case Types.BIGINT :
			case Types.BOOLEAN :
				return false;
			default :
				return true;
		}
	}

	/**
	 * SMALLINT maps to Integer, the same class as INTEGER. Unknown codes map to String, which
	 * matches the CHAR fallback of getInternalJDBCType.
	 */
	public static String getClassNameForInternalJDBCType(int internalSQLType) {
		switch (internalSQLType) {
			case Types.CHAR :
				return "java.lang.String";
			case Types.INTEGER :
				return "java.lang.Integer";
			case Types.DOUBLE :
				return "java.lang.Double";
			case Types.BIGINT :
				return "java.lang.Long";
			case Types.BOOLEAN :
				return "java.lang.Boolean";
			case Types.SMALLINT :
				return "java.lang.Integer";
			case Types.TIMESTAMP :
				return "java.sql.Timestamp";
			default :
				return "java.lang.String";
		}
	}

	/**
	 * Only DOUBLE has a scale, 4 digits. All other types report 0.
	 */
	public static int getScaleForInternalSQLType(int internalSQLType) {
		switch (internalSQLType) {
			case Types.DOUBLE :
				return 4;
			default :
				return 0;
		}
	}

	/**
	 * These widths are fixed per type and ignore the actual data. For example, every CHAR column
	 * reports 256 whatever its values hold. An unknown code gives 0.
	 */
	public static int getPrecisionForInternalSQLType(int internalSQLType) {
		switch (internalSQLType) {
			case Types.CHAR :
				return 256;
			case Types.SMALLINT :
				return 6;
			case Types.INTEGER :
				return 12;
			case Types.TIMESTAMP :
			case Types.DOUBLE :
			case Types.BIGINT :
				return 20;
			case Types.BOOLEAN :
				return 1;
			default :
				return 0;
		}
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return precision of column
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public int getPrecision(int column) throws SQLException {
		int nType = getColumnType(column);
		return getPrecisionForInternalSQLType(nType);
	}

	/**
	 * @param column  the first column is 1, the second is 2, ...
	 * @return scale of column (4 for DOUBLE, otherwise 0)
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public int getScale(int column) throws SQLException {
		int nType = getColumnType(column);
		return getScaleForInternalSQLType(nType);
	}

	/**
	 * find column pos by column name
	 *
	 * @param name of the column
	 * @return column position ( starting from 1 )
	 * @exception SQLException if column could not be found
	 */
	public int findColumnByName(String name) throws SQLException {
		// The -1 marks "not found". A found position is 1-based, so it can never be -1.
		int pos = -1;
		for (int i = 0; i < columnList.size(); i++) {
			ResultsetColumn rc = (ResultsetColumn)columnList.get(i);
			// The first match wins, compared case-insensitively, so with duplicate names only the
			// earlier column can be found. A null name matches nothing and leads to the exception.
			if (rc.getColumnName().equalsIgnoreCase(name)) {
				pos = i + 1;
				break;
			}
		}
		if (pos == -1) {
			throw new SQLException(
				"Column with name " + name + " could not be found in ResultSetMetaData.findColumnByName");
		}
		return pos;
	}

	/**
	 * Get a full list of internal XML JDBC class types
	 *
	 * @return array of internal JDBC classes
	 */
	public static int[] getAvailableInternalJDBCTypes() {
		// This array must list the same seven codes that getInternalJDBCType can return. A type
		// added there has to be added here too.
		int resu[] = new int[7];
		resu[0] = Types.SMALLINT;
		resu[1] = Types.INTEGER;
		resu[2] = Types.BIGINT;
		resu[3] = Types.DOUBLE;
		resu[4] = Types.TIMESTAMP;
		resu[5] = Types.BOOLEAN;
		resu[6] = Types.CHAR;
		return resu;
	}
}
