package com.sap.xmii.kpi.core;

/**
 * A column of a KPI execution result: as metadata, its name, its java.sql.Types type and its
 * 1-based position in the result set; as data, its name, its type and the value of one row.
 */
public class KPIDataColumnObject {

	private String colName;
	private int dataType;
	private int index;
	private Object value;

	/**
	 * A metadata column, read by position.
	 */
	public KPIDataColumnObject(String colName, int dataType) {
		this.colName = colName;
		this.dataType = dataType;
	}

	/**
	 * A metadata column at the given 1-based position of the result set.
	 */
	public KPIDataColumnObject(String colName, int dataType, int index) {
		this.colName = colName;
		this.dataType = dataType;
		this.index = index;
	}

	/**
	 * A value of a row.
	 */
	public KPIDataColumnObject(String colName, int dataType, Object value) {
		this.colName = colName;
		this.dataType = dataType;
		this.value = value;
	}

	public String getColName() {
		return colName;
	}

	public int getDataType() {
		return dataType;
	}

	public int getIndex() {
		return index;
	}

	public Object getValue() {
		return value;
	}
}
