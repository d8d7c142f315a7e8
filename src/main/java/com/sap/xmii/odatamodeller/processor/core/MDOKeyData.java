package com.sap.xmii.odatamodeller.processor.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows to delete from one MDO table: its name, the map from entity column names to table
 * columns, and the key values (by entity column name) of each row.
 */
public class MDOKeyData {

	private String tableName;
	private Map<String, String> columnNameMapping;
	private List<Map<String, Object>> keyValueList = new ArrayList<Map<String, Object>>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, String> getColumnNameMapping() {
		return columnNameMapping;
	}

	public void setColumnNameMapping(Map<String, String> columnNameMapping) {
		this.columnNameMapping = columnNameMapping;
	}

	public List<Map<String, Object>> getKeyValueList() {
		return keyValueList;
	}

	/**
	 * Adds the key values of one more row.
	 */
	public void addKeyValue(Map<String, Object> keyValue) {
		keyValueList.add(keyValue);
	}
}
