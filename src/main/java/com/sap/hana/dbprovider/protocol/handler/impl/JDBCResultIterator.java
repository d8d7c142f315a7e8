/*
 * Adapts a live JDBC ResultSet to ResultIterator, passing cursor moves and typed column reads
 * straight to it. Callers move with next and then read the current row by 1-based column index.
 * The primitive getters return 0 for SQL NULL, so callers must ask isNull first to tell a NULL
 * from a real zero.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.ResultIterator;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class JDBCResultIterator implements ResultIterator {

	ResultSet resultSet;
	
	public JDBCResultIterator(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	@Override
	public boolean next() throws SQLException {
		return resultSet.next();
	}

	@Override
	public void close() throws SQLException {
		resultSet.close();
	}
	
	/**
	 * wasNull reports only on the column read last, so this column is read with getObject first;
	 * without that read the answer would belong to whichever column was read before.
	 */
	@Override
	public boolean isNull(int columnIndex) throws SQLException {
		resultSet.getObject(columnIndex);
		return resultSet.wasNull();
	}


	@Override
	public String getString(int columnIndex) throws SQLException {
		return resultSet.getString(columnIndex);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		// byte values are not read from the result set
		return 0;
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return resultSet.getShort(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return resultSet.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return resultSet.getLong(columnIndex);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return resultSet.getFloat(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return resultSet.getDouble(columnIndex);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		return resultSet.getBytes(columnIndex);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return resultSet.getDate(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return resultSet.getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return resultSet.getTimestamp(columnIndex);
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return resultSet.getBigDecimal(columnIndex);
	}
	
	/**
	 * Only a hint to the driver about how many rows to fetch per round trip.
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		resultSet.setFetchSize(rows);
	}
	
}
