/*
 * Exposes rows of a JDBC DatabaseMetaData.getColumns result through the ColumnsIterator getters.
 * Each field is read by its fixed position in the standard 18-column layout, not by its name. next
 * moves the ResultSet cursor, and every getter reads the current row, so the getters are valid
 * only after next has returned true. close releases the ResultSet and the driver's cursor with it.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCColumnsIterator implements ColumnsIterator{

	private ResultSet m_dbms;
	public JDBCColumnsIterator(ResultSet dbms)
	{
		m_dbms=dbms;
	}

	@Override
	public boolean next() throws SQLException {
		return m_dbms.next();
	}

	@Override
	public void close() throws SQLException {
		m_dbms.close();
		
	}

	@Override
	public String getCatalogName() throws SQLException {
		return m_dbms.getString(1);
	}

	@Override
	public String getSchemaName() throws SQLException {
		return m_dbms.getString(2);
	}

	@Override
	public String getTableName() throws SQLException {
		return m_dbms.getString(3);
	}

	@Override
	public String getColumnName() throws SQLException {
		return m_dbms.getString(4);
	}

	/**
	 * getShort returns 0 for SQL NULL, so a missing value cannot be told apart from type code 0.
	 */
	@Override
	public short getDataType() throws SQLException {
		return m_dbms.getShort(5);
	}

	@Override
	public String getDataTypeName() throws SQLException {
		return m_dbms.getString(6);
	}

	@Override
	public int getColumnSize() throws SQLException {
		// getInt also yields 0 for NULL, so 0 can mean a size of zero or a size that is not known.
		return m_dbms.getInt(7);
	}

	@Override
	public int getBufferLength() throws SQLException {
		return m_dbms.getInt(8);
	}

	@Override
	public short getDecimalDisgits() throws SQLException {
		return m_dbms.getShort(9);
	}

	@Override
	public short getNumPrecRadix() throws SQLException {
		return m_dbms.getShort(10);
	}

	@Override
	public short getNullable() throws SQLException {
		return m_dbms.getShort(11);
	}

	@Override
	public String getRemarks() throws SQLException {
		return m_dbms.getString(12);
	}

	@Override
	public String getColummDefault() throws SQLException {
		return m_dbms.getString(13);
	}

	@Override
	public short getSQLDataType() throws SQLException {
		return m_dbms.getShort(14);
	}

	@Override
	public short getSQLDateTimeSub() throws SQLException {
		return m_dbms.getShort(15);
	}

	@Override
	public int getCharOctetLength() throws SQLException {
		return m_dbms.getInt(16);
	}

	@Override
	public int getOrdinalPosition() throws SQLException {
		return m_dbms.getInt(17);
	}

	@Override
	public String getIsNullableString() throws SQLException {
		return m_dbms.getString(18);
	}
	
}
