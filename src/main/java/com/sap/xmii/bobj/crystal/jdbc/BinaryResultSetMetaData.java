package com.sap.xmii.bobj.crystal.jdbc;

import com.sap.xmii.Illuminator.common.MetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The column metadata of a result read in the server's binary protocol. It answers like
 * XMLResultSetMetaData (whose type tables it uses) but over the query's own column metadata.
 * Every per-column getter takes a 1-based index.
 */
public class BinaryResultSetMetaData implements ResultSetMetaData {

	private List<MetaData> columns;

	public BinaryResultSetMetaData(ArrayList<MetaData> columnList) {
		columns = columnList != null ? columnList : new ArrayList<MetaData>();
	}

	private MetaData column(int column) {
		return columns.get(column - 1);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public int getColumnCount() throws SQLException {
		return columns.size();
	}

	public String getColumnLabel(int column) throws SQLException {
		return getColumnName(column);
	}

	public String getColumnName(int column) throws SQLException {
		return column(column).getColumnName();
	}

	public String getSchemaName(int column) throws SQLException {
		return "QUERY";
	}

	public String getTableName(int column) throws SQLException {
		return "";
	}

	public String getCatalogName(int column) throws SQLException {
		return "";
	}

	/**
	 * The source type folded into the driver's internal set of types.
	 */
	public int getColumnType(int column) throws SQLException {
		return XMLResultSetMetaData.getInternalJDBCType(column(column).getSQLDataType());
	}

	public String getColumnTypeName(int column) throws SQLException {
		return XMLResultSetMetaData.getNameOfInternalType(getColumnType(column));
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	public boolean isReadOnly(int column) throws SQLException {
		return true;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return XMLResultSetMetaData.hasCaseSensitive(getColumnType(column));
	}

	public boolean isSearchable(int column) throws SQLException {
		return true;
	}

	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	public int isNullable(int column) throws SQLException {
		return ResultSetMetaData.columnNullable;
	}

	public boolean isSigned(int column) throws SQLException {
		return XMLResultSetMetaData.hasSign(getColumnType(column));
	}

	public boolean isWritable(int column) throws SQLException {
		return false;
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return XMLResultSetMetaData.getPrecisionForInternalSQLType(getColumnType(column));
	}

	public String getColumnClassName(int column) throws SQLException {
		return XMLResultSetMetaData.getClassNameForInternalJDBCType(getColumnType(column));
	}

	public int getPrecision(int column) throws SQLException {
		return XMLResultSetMetaData.getPrecisionForInternalSQLType(getColumnType(column));
	}

	public int getScale(int column) throws SQLException {
		return XMLResultSetMetaData.getScaleForInternalSQLType(getColumnType(column));
	}

	/**
	 * The 1-based position of the first column with the name (case ignored).
	 *
	 * @exception SQLException if no column has the name
	 */
	public int findColumnByName(String name) throws SQLException {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getColumnName().equalsIgnoreCase(name)) {
				return i + 1;
			}
		}
		throw new SQLException("Column with name " + name + " could not be found in ResultSetMetaData.findColumnByName");
	}
}
