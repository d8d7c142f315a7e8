/*
 * Walks a collection of folder entries one at a time and reports each entry's rootPath as a schema
 * name under a fixed catalog. next() caches the current entry, so it must return true before
 * getSchemaName is read.
 */
package com.sap.hana.mii.protocol.handler;

import com.sap.hana.dbprovider.protocol.handler.SchemasIterator;
import com.sap.hana.mii.client.MIIFolderHierarchy;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class MIISchemaIterator implements SchemasIterator 
{
	/**
	 * The iterator is created once in the constructor, so the listing can be traversed only a
	 * single time.
	 */
	private Collection<MIIFolderHierarchy.ObjectRowProperties> tableInfos;
	int tableOffset = 0;	
	Iterator<MIIFolderHierarchy.ObjectRowProperties> schemaTablesIterator;
	MIIFolderHierarchy.ObjectRowProperties schemaProperties;
	
	public MIISchemaIterator(Collection<MIIFolderHierarchy.ObjectRowProperties> schemaInfos)
	{
		tableInfos = schemaInfos;
		schemaTablesIterator = tableInfos.iterator();
	}

	public boolean next() throws SQLException
	{

		if (schemaTablesIterator.hasNext()) 
		{
			schemaProperties = schemaTablesIterator.next();
			return true;
		}
		else 
		{
			return false;
		}

	}

	public String getCatalogName() throws SQLException
	{
		return "default";
	}

	public String getSchemaName() throws SQLException
	{
		return schemaProperties.rootPath;
	}

	public void close() throws SQLException
	{
		
	}
}
