package com.sap.xmii.kpi.core;

import java.util.List;

/**
 * This class represents a row of a KPI execution result.
 */
public class KPIDataRowObject {

	/**
	 * The list is stored by reference, not copied.
	 */
	public KPIDataRowObject(List<KPIDataColumnObject> columns) {
		this.columns = columns;
	}

	private List<KPIDataColumnObject> columns;

	public List<KPIDataColumnObject> getColumns() {
		return columns;
	}

	public void setColumns(List<KPIDataColumnObject> columns) {
		this.columns = columns;
	}

}
