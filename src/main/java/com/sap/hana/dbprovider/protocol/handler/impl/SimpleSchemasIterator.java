/*
 * Serves schema rows from an in-memory array, with the catalog at index 0 and the schema at index
 * 1; next moves a cursor that starts before the first row.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;

import java.sql.SQLException;

public class SimpleSchemasIterator implements SchemasIterator
{
	int m_rowCnt = -1;
	Object m_row[][];
	
	public SimpleSchemasIterator(Object[][] row)
	{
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

	/**
	 * There is nothing to release, because the rows live only in the array.
	 */
	@Override
	public void close() throws SQLException {
		
	}

	@Override
	public String getCatalogName() throws SQLException {
		return (String) m_row[m_rowCnt][0];
	}

	@Override
	public String getSchemaName() throws SQLException {
		return (String) m_row[m_rowCnt][1];
	}
	
	

}
