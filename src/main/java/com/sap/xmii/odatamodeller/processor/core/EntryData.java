package com.sap.xmii.odatamodeller.processor.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row to insert into an MDO table, from an OData entry: the values by "table.column" name,
 * kept in the order they were added, so that rows built the same way bind the same columns.
 */
public class EntryData {

	private Map<String, Object> entryData = new LinkedHashMap<String, Object>();

	public void addEntryData(String columnName, Object value) {
		entryData.put(columnName, value);
	}

	public Map<String, Object> getEntryData() {
		return entryData;
	}
}
