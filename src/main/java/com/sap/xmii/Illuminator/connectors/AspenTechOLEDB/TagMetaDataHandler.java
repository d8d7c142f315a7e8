/*
 * Looks up descriptive metadata for each requested tag and returns it as a MetaDataCollection. For
 * each tag, getTagMetaData builds one SELECT from the configured tag-info table and column names,
 * then runs it through UDCQuery with this object as the data consumer. The Print callbacks fill
 * parallel arrays at index counter, using nCol to know which of the five columns a value belongs
 * to. After all tags are queried, each slot with a name becomes a MetaData entry, and each slot
 * without one adds an invalid-tag message to the query's message store.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

public class TagMetaDataHandler
	implements IDataConsumer
{
	private QueryData data;

	protected static final Logger LOG = new Logger(TagMetaDataHandler.class, LogCategory.CONNECTOR);

	/**
	 * These parallel arrays are resized to the requested tag count, and index i in each holds the
	 * values for tag i.
	 */
	String[] sNames = new String[0];

	String[] sDescs = new String[0];

	String[] sTypes = new String[0];

	double[] dMins = new double[0];

	double[] dMaxs = new double[0];

	// Result columns arrive in order: name, description, type, min range, max range.
	int nCol = 0;
	/**
	 * Index of the tag whose query is running, which tells the Print callbacks which array slot to
	 * fill.
	 */
	int counter = 0;

	public MetaDataCollection getTagMetaData(IP21OLEDB connector, QueryData data, Parameters queryParams)
	{
		this.data = data;
		MetaDataCollection collection = new MetaDataCollection();
		// With no requested column names, no query runs and an empty collection is returned.
		int size = data.getParameters().getColumnNames().size();
		if (size > 0)
		{
			sNames = new String[size];
			sDescs = new String[size];
			sTypes = new String[size];
			dMins = new double[size];
			dMaxs = new double[size];
			counter = 0;

			String[] tags = data.getParameters().getColumnNames().getNames();

			for (int i = 0; i < tags.length; i++)
			{
				// Restarted for every tag so the first string of its result lands in the name
				// slot.
				nCol = 0;
				String tag = tags[i];
				// Doubling quotes keeps a tag such as O'Brien valid: it becomes 'O''Brien' as a
				// literal, and an embedded " is doubled for the quoted identifier.
				String tagLiteral = (tag == null) ? null : tag.replace("'", "''");
				String tagIdentifier = (tag == null) ? null : tag.replace("\"", "\"\"");
				String sQuery = null;
				String strTable = queryParams.strTagInfoTable;
				String strNameColumn = queryParams.strTagInfoNameColumn;
				String strDescriptionColumn = queryParams.strTagInfoDescriptionColumn;
				String strMinRangeColumn = queryParams.strTagInfoMinRangeColumn;
				String strMaxRangeColumn = queryParams.strTagInfoMaxRangeColumn;
				String strTypeColumn = queryParams.strTagInfoTypeColumn;

				// With no tag-info table configured, the tag itself is queried as a double-quoted
				// table and no WHERE clause is added.
				if (strTable.equals(""))
				{
					sQuery = "SELECT " + strNameColumn + "," + strDescriptionColumn + "," + strTypeColumn + "," + strMinRangeColumn + "," + strMaxRangeColumn + " FROM \"" + tagIdentifier + "\"";
				}
				else
				{
					// A table name containing a space is wrapped in double quotes so it reads as
					// one identifier.
					if (strTable.indexOf(" ") >= 0)
					{
						sQuery = "SELECT " + strNameColumn + "," + strDescriptionColumn + "," + strTypeColumn + "," + strMinRangeColumn + "," + strMaxRangeColumn + " FROM \"" + strTable + "\"" + " WHERE " + strNameColumn + "='" + tagLiteral + "'";
					}
					else
					{
						sQuery = "SELECT " + strNameColumn + "," + strDescriptionColumn + "," + strTypeColumn + "," + strMinRangeColumn + "," + strMaxRangeColumn + " FROM " + strTable + " WHERE " + strNameColumn + "='" + tagLiteral + "'";
					}
				}

				HashMap params = new HashMap();
				params.put("MODE", "QUERY");
				params.put("QUERY", sQuery.toString());
				params.put("ROWCOUNT", String.valueOf(32000));

				UDCQuery query = new UDCQuery(connector.getUDCParameters());

				// The Print callbacks for this tag's rows write into slot counter of the arrays.
				query.doQuery(this, data, params);

				counter++;
			}

			String slabel;

			for (int i = 0; i < sNames.length; i++)
			{
				slabel = sNames[i];

				// The name slot is set only by a string at column position 0, so it stays null
				// when no name arrived for this tag.
				if (slabel != null)
				{
					MetaData MD = new MetaData(slabel);

					MD.setColumnDescription(sDescs[i]);
					// The type text returned by the query is turned into an internal type code by
					// ColumnType.
					MD.setInternalDataType(ColumnType.getTypeValue(sTypes[i]));
					MD.setMinRange(dMins[i]);
					MD.setMaxRange(dMaxs[i]);
					collection.addMetaData(MD);
				}
				else
				{
					String msg = LocalizationManager.getErrorMessage("INVALID_TAG_ERROR", null) + " (" + tags[i] + ") ";
					data.getMessageStore().addMessage(msg);
				}
			}
		}

		return collection;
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
		// Numeric values are kept only at positions 3 and 4, which are min and max. The position
		// then wraps after five columns: 4 becomes 5 % 5 = 0.
		if (nCol == 3)
			dMins[counter] = value;
		else if (nCol == 4) dMaxs[counter] = value;
		nCol = ++nCol % 5;
	}

	public void PrintFloat(float value)
	{
		if (nCol == 3)
			dMins[counter] = value;
		else if (nCol == 4) dMaxs[counter] = value;
		nCol = ++nCol % 5;
	}

	public void PrintDouble(double value)
	{
		if (nCol == 3)
			dMins[counter] = value;
		else if (nCol == 4) dMaxs[counter] = value;
		nCol = ++nCol % 5;
	}

	public void PrintLong(long value)
	{
		if (nCol == 3)
			dMins[counter] = value;
		else if (nCol == 4) dMaxs[counter] = value;
		nCol = ++nCol % 5;
	}

	/**
	 * Timestamps are not stored and only move the column position on.
	 */
	public void PrintTimestamp(long value)
	{
		nCol = ++nCol % 5;
	}

	public void PrintString(String text)
	{
		// Strings fill name, description or type by position, and strings arriving at positions 3
		// or 4 are dropped.
		if (nCol == 0)
			sNames[counter] = text;
		else if (nCol == 1) sDescs[counter] = text;
		else if (nCol == 2) sTypes[counter] = text;
		nCol = ++nCol % 5;
	}

	public void PrintText(String text)
	{
		// Text is handled like a string column.
		PrintString(text);
	}
}
