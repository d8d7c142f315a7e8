/*
 * Pairs a KPI name with an assigned role and an integer mode; the name and role start empty and
 * the mode starts at -1 until the setters run.
 */
package com.sap.xmii.kpi.core;

public class KPIRoleInfo {

	private String kpiName = "";
	
	private String assignedRole = "";
	
	private int mode = -1;

	public String getKpiName() {
		return kpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	public String getAssignedRole() {
		return assignedRole;
	}

	public void setAssignedRole(String assignedRole) {
		this.assignedRole = assignedRole;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	
}
