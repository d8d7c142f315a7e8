/*
 * Adapts a ResultSet of schema rows to SchemasIterator: next and close are passed straight
 * through, the schema name comes from column 1 and the catalog from column 2, matching the
 * TABLE_SCHEM, TABLE_CATALOG order of DatabaseMetaData.getSchemas.
 */
package com.sap.hana.dbprovider.protocol.handler.impl;

import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCSchemasIterator implements SchemasIterator
{
	ResultSet m_dbms;
	public JDBCSchemasIterator(ResultSet dbms)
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
		return m_dbms.getString(2);
	}

	@Override
	public String getSchemaName() throws SQLException {
		return m_dbms.getString(1);
	}
}
