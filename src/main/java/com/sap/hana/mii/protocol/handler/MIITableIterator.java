/*
 * Walks a collection of folder entries one at a time and reports each one as a table: rootPath as
 * the schema and tableName as the name, with a fixed catalog, type "TABLE" and no remarks. next()
 * caches the current entry in tableProperties, which the name getters read. Those getters
 * therefore need a prior call to next() that returned true.
 */
package com.sap.hana.mii.protocol.handler;

import com.sap.hana.dbprovider.protocol.handler.TablesIterator;
import com.sap.hana.mii.client.MIIFolderHierarchy;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class MIITableIterator implements TablesIterator
{
	private Collection<MIIFolderHierarchy.ObjectRowProperties> tableInfos;
	int tableOffset = 0;	
	Iterator<MIIFolderHierarchy.ObjectRowProperties> schemaTablesIterator;
	MIIFolderHierarchy.ObjectRowProperties tableProperties;
	
	
	public MIITableIterator(Collection<MIIFolderHierarchy.ObjectRowProperties> tableInfos)
	{
		this.tableInfos = tableInfos;
		schemaTablesIterator = this.tableInfos.iterator();
	}

	/**
	 * Returns false once the collection is exhausted and leaves tableProperties at the last entry.
	 */
	public boolean next() throws SQLException
	{

		if (schemaTablesIterator.hasNext()) 
		{
			tableProperties = schemaTablesIterator.next();
			return true;
		}
		else 
		{
			return false;
		}

	}


	public String getCatalogName() throws SQLException
	{
		return "MII Projects";
	}

	public String getSchemaName() throws SQLException
	{
		return tableProperties.rootPath;
	}

	public String getTableName() throws SQLException
	{
		if(null == schemaTablesIterator)
			return null;
		
		return tableProperties.tableName;

		
	}

	public String getTableTypeName() throws SQLException
	{
		return "TABLE";
	}

	public void close() throws SQLException
	{
		
	}

	public String getRemarks() throws SQLException
	{
		return null;
	}
}
