/*
 * Serves table metadata from an in-memory array of rows, with the catalog, schema, table name,
 * table type and remarks at indexes 0 to 4. next moves a cursor that starts at -1, and each getter
 * reads the row it points to, so getters work only after next has returned true.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.TablesIterator;

import java.sql.SQLException;

public class SimpleTablesIterator implements TablesIterator
{
	int m_rowCnt = -1;
	Object m_row[][];
	
	public SimpleTablesIterator(Object[][] row)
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

	@Override
	public String getTableName() throws SQLException {
		return (String) m_row[m_rowCnt][2];
	}

	@Override
	public String getTableTypeName() throws SQLException {
		return (String) m_row[m_rowCnt][3];
	}

	@Override
	public String getRemarks() throws SQLException {
		return (String) m_row[m_rowCnt][4];
	}
	
	

}
