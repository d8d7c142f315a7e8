/*
 * Lists tag names and descriptions, optionally filtered by a mask and sorted by name, and streams
 * them to the request's result builder. processRequest builds a SELECT DISTINCT on the configured
 * tag-list table and columns and runs it through UDCQuery with this object as consumer. Lifecycle
 * callbacks pass straight through to data's builder. The metadata is replaced by two fixed CHAR
 * columns, and string values are adjusted before they are forwarded.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public final class TagQuery extends Query
	implements IRequestProcessor, IDataConsumer
{
	private QueryData data;
	/**
	 * Position within the current row: 0 for tag name, 1 for description.
	 */
	private int nCol;
	private int nRow;
	private int nMaxRows;

	public TagQuery(IP21OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data)
	{
		Date now = new Date();

		this.data = data;

		boolean hasWhere = false;

		StringBuffer sQuery = new StringBuffer("");

		String strTable = getConnector().getParameters().strTagListTable;
		String strNameColumn = getConnector().getParameters().strTagListNameColumn;
		String strDescriptionColumn = getConnector().getParameters().strTagListDescriptionColumn;

		if (getConnector().getParameters().getGroup() == null)
		{
			// A table name containing a space is wrapped in double quotes.
			if (strTable.indexOf(" ") >= 0)
			{
				sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM " + "\"" + strTable + "\"");
			}
			else
			{
				sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM " + strTable);
			}
		}
		else
		{
			if (strTable.indexOf(" ") >= 0)
			{
				sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM " + "\"" + strTable + "\"");
			}
			else
			{
				sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM " + strTable);
			}
		}

		// The mask becomes a LIKE pattern with single quotes doubled, so a mask of A'B% is sent as
		// LIKE 'A''B%'.
		if (getConnector().getParameters().getMask() != null)
		{
			if (hasWhere)
				sQuery.append(" AND " + strNameColumn + " LIKE '" + getConnector().getParameters().getMask().replace("'", "''") + "'");
			else
				sQuery.append(" WHERE " + strNameColumn + " LIKE '" + getConnector().getParameters().getMask().replace("'", "''") + "'");
		}

		sQuery.append(" ORDER BY " + strNameColumn);

		HashMap params = new HashMap();
		params.put("MODE", "QUERY");
		params.put("QUERY", sQuery.toString());
		params.put("ROWCOUNT", String.valueOf(getConnector().getParameters().getRowCount()));
		// Start and end are both the request time in whole seconds, for example 1700000000123 ms
		// becomes 1700000000.
		params.put("STARTDATE", String.valueOf(now.getTime() / 1000));
		params.put("ENDDATE", String.valueOf(now.getTime() / 1000));

		// Cleared before the query so the first string is read as a tag name.
		nCol = 0;
		nRow = 0;
		nMaxRows = getConnector().getParameters().getRowCount();

		UDCQuery query = new UDCQuery(getConnector().getUDCParameters());
		query.doQuery(this, data, params);
	}

	/**
	 * Lifecycle events are passed to the builder unchanged and in the order they arrive.
	 */
	public void QueryBegin()
	{
		data.getBuilder().QueryBegin();
	}

	public void DataBegin()
	{
		data.getBuilder().DataBegin();
	}

	public void DatasetStart()
	{
		data.getBuilder().DatasetStart();
	}

	public void DatasetEnd()
	{
		data.getBuilder().DatasetEnd();
	}

	public void DataEnd()
	{
		data.getBuilder().DataEnd();
	}

	public void QueryComplete()
	{
		data.getBuilder().QueryComplete();
	}

	public void QueryError(String strError)
	{
		data.getBuilder().QueryError(strError);
	}

	public void ProcessMetaData(MetaData[] metaData)
	{
		// The driver's own metadata is ignored and two CHAR columns, TagName and Description, are
		// declared instead.
		MetaData[] myMetaData = MetaDataGenerator.generate(new String[]
			{ "TagName", "Description" }, new int[]
			{ Types.CHAR, Types.CHAR });
		data.getBuilder().ProcessMetaData(myMetaData);
	}

	/**
	 * Non-string values are dropped, so only tag names and descriptions reach the builder.
	 */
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

	public void PrintString(String text)
	{
		// Columns alternate: tag name, then description.
		if (nCol == 0)
		{
			// A name with leading spaces is trimmed and prefixed with an underscore, so "  T1"
			// becomes "_T1".
			if (text.startsWith(" ")) text = "_" + text.trim();
			nCol = 1;
		}
		else if (nCol == 1)
		{
			// A null description is forwarded as an empty string.
			if (text == null) text = "";
			nCol = 0;
		}
		data.getBuilder().PrintString(text);
	}

	public void PrintText(String text)
	{
		// Text columns take the same path as string columns.
		PrintString(text);
	}
}
