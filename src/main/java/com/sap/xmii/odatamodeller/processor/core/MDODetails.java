/*
 * Carries what one request needs about a single entity and the MDO table behind it: the table
 * name, entity id, key values, name maps, navigation joins, filter and ordering.
 * OdataV2DataProvider fills it from the entity model and the MDO definition. Lists of these
 * objects then go to the DAO layer for reads, updates and deletes.
 */
package com.sap.xmii.odatamodeller.processor.core;

import java.util.Map;

/**
 * Bean class to store the mapping from Entity to MDO and actual column mapping etc.
 * 
 *
 */
public class MDODetails {
	private String entityName;

	/**
	 * Modeller entity id, used when looking up the entity's dependent associations.
	 */
	private long entityId;

	/**
	 * Entity column name to table-qualified MDO column, in the form "T1.F3" as built by
	 * getColumnMapping.
	 */
	private Map<String, String> columnMapping;

	/**
	 * Reverse of the attribute map: MDO mapped field name to attribute name.
	 */
	private Map<String, String> fieldMapping;

	/**
	 * Key property values of the addressed entry; null when the entity is loaded only as a
	 * navigation target.
	 */
	private Map<String, Object> keyValueMapping;

	/**
	 * Qualified source column to qualified target column, used to join a navigation target.
	 */
	private Map<String, String> navigationMapping;

	private OdataExpression filterExpression;

	private String tableName;

	private Map<String, String> orderByClause;

	public Map<String, String> getFieldMapping() {
		return fieldMapping;
	}

	public void setFieldMapping(Map<String, String> fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	public Map<String, String> getColumnMapping() {
		return columnMapping;
	}

	public OdataExpression getFilterExpression() {
		return filterExpression;
	}

	public void setFilterExpression(OdataExpression filterExpression) {
		this.filterExpression = filterExpression;
	}

	public void setColumnMapping(Map<String, String> columnMapping) {
		this.columnMapping = columnMapping;
	}

	public Map<String, Object> getKeyValueMapping() {
		return keyValueMapping;
	}

	public void setKeyValueMapping(Map<String, Object> keyValueMapping) {
		this.keyValueMapping = keyValueMapping;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, String> getNavigationMapping() {
		return navigationMapping;
	}

	public void setNavigationMapping(Map<String, String> navigationMapping) {
		this.navigationMapping = navigationMapping;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setOrderByClause(Map<String, String> orderByClause) {
		this.orderByClause = orderByClause;
	}

	public Map<String, String> getOrderByClause() {
		return orderByClause;
	}

	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

}
