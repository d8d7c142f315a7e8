/*
 * Serves column metadata from an in-memory array instead of a database, with one inner array per
 * described column. Fields sit at zero-based indexes 0 to 17, in the order that
 * JDBCColumnsIterator reads JDBC positions 1 to 18. next moves a cursor that starts before the
 * first row, and every getter reads the row the cursor points to.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.ColumnsIterator;

import java.sql.SQLException;

public class SimpleColumnsIterator implements ColumnsIterator {
	/**
	 * Starting at -1 makes the first next land on row 0; with two rows next returns true, true and
	 * then false, and further calls keep counting past the end.
	 */
	int m_rowCnt = -1;
	Object m_row[][];
	
	
	public SimpleColumnsIterator(Object[][] row) {
		m_row = row;
	}

	@Override
	public boolean next() throws SQLException {
		m_rowCnt++;
		if (m_rowCnt < m_row.length)
			return true;
		else
			return false;
	}

	@Override
	public void close() throws SQLException {
	}

	@Override
	public String getCatalogName() throws SQLException {
		// Called before next, or after next returned false, a getter indexes row -1 or past the
		// end and throws ArrayIndexOutOfBoundsException.
		return (String) m_row[m_rowCnt][0];
	}

	@Override
	public String getSchemaName() throws SQLException {
		return (String) m_row[m_rowCnt][1];
	}

	@Override
	public String getTableName() throws SQLException {
		return (String) m_row[m_rowCnt][2];
	}

	@Override
	public String getColumnName() throws SQLException {
		return (String) m_row[m_rowCnt][3];
	}

	@Override
	public short getDataType() throws SQLException {
		// Numeric fields are unboxed, so each must hold exactly the Short or Integer its getter
		// casts to; any other type throws ClassCastException, and null throws
		// NullPointerException.
		return (Short) m_row[m_rowCnt][4];
	}

	@Override
	public String getDataTypeName() throws SQLException {
		return (String) m_row[m_rowCnt][5];
	}

	@Override
	public int getColumnSize() throws SQLException {
		return (Integer) m_row[m_rowCnt][6];
	}

	@Override
	public int getBufferLength() throws SQLException {
		return (Integer) m_row[m_rowCnt][7];
	}

	@Override
	public short getDecimalDisgits() throws SQLException {
		return (Short) m_row[m_rowCnt][8];
	}

	@Override
	public short getNumPrecRadix() throws SQLException {
		return (Short) m_row[m_rowCnt][9];
	}

	@Override
	public short getNullable() throws SQLException {
		return (Short) m_row[m_rowCnt][10];
	}

	@Override
	public String getRemarks() throws SQLException {
		return (String) m_row[m_rowCnt][11];
	}

	@Override
	public String getColummDefault() throws SQLException {
		return (String) m_row[m_rowCnt][12];
	}

	@Override
	public short getSQLDataType() throws SQLException {
		return (Short) m_row[m_rowCnt][13];
	}

	@Override
	public short getSQLDateTimeSub() throws SQLException {
		return (Short) m_row[m_rowCnt][14];
	}

	@Override
	public int getCharOctetLength() throws SQLException {
		return (Integer) m_row[m_rowCnt][15];
	}

	@Override
	public int getOrdinalPosition() throws SQLException {
		return (Integer) m_row[m_rowCnt][16];
	}

	@Override
	public String getIsNullableString() throws SQLException {
		return (String) m_row[m_rowCnt][17];
	}

}
