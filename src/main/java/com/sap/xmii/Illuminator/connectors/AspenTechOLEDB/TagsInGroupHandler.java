/*
 * Fills the request's column-name list with tag names read from the tag list table, optionally
 * filtered by a LIKE mask and sorted by name. Only the name column is selected, so every string
 * the query delivers is appended as a tag name. This is the same list getTagMetaData reads, so
 * running this first on the same QueryData makes the found tags the ones described there. Every
 * other callback is empty.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

public class TagsInGroupHandler
	implements IDataConsumer
{
	private QueryData data;

	protected static final Logger LOG = new Logger(TagsInGroupHandler.class, LogCategory.CONNECTOR);

	public void lookupTagsInGroup(IP21OLEDB connector, QueryData data, Parameters queryParams)
	{
		this.data = data;

		StringBuffer sQuery = new StringBuffer();

		boolean hasWhere = false;

		String strTable = queryParams.strTagListTable;
		String strNameColumn = queryParams.strTagListNameColumn;
		String strDescriptionColumn = queryParams.strTagListDescriptionColumn;

		// With no group the table name is always double-quoted; with a group it is quoted only
		// when it contains a space.
		if (queryParams.getGroup() == null)
		{
			sQuery.append("SELECT distinct " + strNameColumn + " FROM \"" + strTable + "\"");
		}
		else
		{
			if (strTable.indexOf(" ") >= 0)
			{
				sQuery.append("SELECT distinct " + strNameColumn + " FROM \"" + strTable + "\"");
			}
			else
			{
				sQuery.append("SELECT distinct " + strNameColumn + " FROM " + strTable);
			}
		}

		// The mask is used as a LIKE pattern with single quotes doubled, e.g. A'B% becomes A''B%.
		if (queryParams.getMask() != null)
		{
			if (hasWhere)
				sQuery.append(" AND " + strNameColumn + " LIKE '" + queryParams.getMask().replace("'", "''") + "'");
			else
				sQuery.append(" WHERE " + strNameColumn + " LIKE '" + queryParams.getMask().replace("'", "''") + "'");
		}

		sQuery.append(" ORDER BY " + strNameColumn);

		HashMap params = new HashMap();
		params.put("MODE", "QUERY");
		params.put("QUERY", sQuery.toString());
		// The lookup is capped at 32000 rows regardless of the configured row count.
		params.put("ROWCOUNT", String.valueOf(32000));

		UDCQuery query = new UDCQuery(connector.getUDCParameters());
		query.doQuery(this, data, params);
	}

	public void QueryBegin()
	{
	}

	public void DataBegin()
	{
	}

	public void DatasetStart()
	{
	}

	public void DatasetEnd()
	{
	}

	public void DataEnd()
	{
	}

	public void QueryComplete()
	{
	}

	public void QueryError(String strError)
	{
	}

	public void ProcessMetaData(MetaData[] metaData)
	{
	}

	public void PrintByte(byte value)
	{
	}

	public void PrintInteger(int value)
	{
	}

	public void PrintFloat(float value)
	{
	}

	public void PrintDouble(double value)
	{
	}

	public void PrintLong(long value)
	{
	}

	public void PrintTimestamp(long value)
	{
	}

	/**
	 * Names are appended in query order; distinct in the SELECT keeps repeated names from the
	 * table out of the list.
	 */
	public void PrintString(String text)
	{
		data.getParameters().getColumnNames().addName(text);
	}

	public void PrintText(String text)
	{
		PrintString(text);
	}
}
