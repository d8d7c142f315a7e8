/*
 * Exposes rows of a JDBC DatabaseMetaData.getTables result as a TablesIterator, with each getter
 * reading its column by position from the row under the cursor. The getters are therefore usable
 * only after next has returned true. Columns 1 to 5 hold the catalog, schema, name, type and
 * remarks.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.TablesIterator;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCTablesIterator implements TablesIterator
{
	ResultSet m_dbms;
	public JDBCTablesIterator(ResultSet dbms)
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
	public String getTableTypeName() throws SQLException {
		return m_dbms.getString(4);
	}

	@Override
	public String getRemarks() throws SQLException {
		return m_dbms.getString(5);
	}
	
	
	/**
	 * Columns 6 to 10 hold the type catalog, type schema and type name of typed tables, then the
	 * self-referencing column name and how its values are generated.
	 */
	public String getTypeCatalogName() throws SQLException {
		return m_dbms.getString(6);
	}
	public String getTypeSchmeaName() throws SQLException {
		return m_dbms.getString(7);
	}
	public String getTypeName() throws SQLException {
		return m_dbms.getString(8);
	}
	public String getSelfReferencingColumnName() throws SQLException {
		return m_dbms.getString(9);
	}
	public String getSelfReferencingGeneratorName() throws SQLException {
		return m_dbms.getString(10);
	}
	
	
}
