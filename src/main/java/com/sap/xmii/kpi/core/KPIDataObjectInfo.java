/*
 * Holds one KPI execution result as a list of column metadata plus a list of rows; both stay null
 * until set, and each setter keeps the caller's list itself rather than a copy.
 */
package com.sap.xmii.kpi.core;

import java.util.List;

/**
 * This class represents details of a result of KPI execution.
 * 
 */
public class KPIDataObjectInfo {

	public List<KPIDataColumnObject> getColumnMetaData() {
		return columnMetaData;
	}

	public void setColumnMetaData(List<KPIDataColumnObject> columnMetaData) {
		this.columnMetaData = columnMetaData;
	}

	public List<KPIDataRowObject> getKpiData() {
		return kpiData;
	}

	public void setKpiData(List<KPIDataRowObject> kpiData) {
		this.kpiData = kpiData;
	}

	private List<KPIDataColumnObject> columnMetaData;

	/**
	 * Each KPIDataRowObject holds its own column list, separate from columnMetaData.
	 */
	private List<KPIDataRowObject> kpiData;

}
