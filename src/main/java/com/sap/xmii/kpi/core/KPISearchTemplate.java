package com.sap.xmii.kpi.core;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A saved search of the KPI monitor (a row of XMII_SRCH_TEMPLATE): a user's named selection of
 * KPIs with their dimensions, over a duration or a fixed time range.
 */
public class KPISearchTemplate {

	private long templateID;
	private String name;
	private String description;
	private String user;
	private String duration;
	private Timestamp startDate;
	private Timestamp endDate;
	private Timestamp createdOn;
	private Timestamp modifiedOn;
	private ArrayList<KPIMonitorSearchObject> kpiList = new ArrayList<KPIMonitorSearchObject>();

	/**
	 * The changes of the KPI list to store on an update: the KPIs to remove under "Delete", to add
	 * under "New" and those whose dimensions changed under "Edit".
	 */
	private HashMap<String, ArrayList<KPIMonitorSearchObject>> updatedKPIObjects = new HashMap<String, ArrayList<KPIMonitorSearchObject>>();

	public KPISearchTemplate() {
		updatedKPIObjects.put("Delete", new ArrayList<KPIMonitorSearchObject>());
		updatedKPIObjects.put("New", new ArrayList<KPIMonitorSearchObject>());
		updatedKPIObjects.put("Edit", new ArrayList<KPIMonitorSearchObject>());
	}

	public long getTemplateID() {
		return templateID;
	}

	public void setTemplateID(long templateID) {
		this.templateID = templateID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public ArrayList<KPIMonitorSearchObject> getKpiList() {
		return kpiList;
	}

	public void setKpiList(ArrayList<KPIMonitorSearchObject> kpiList) {
		this.kpiList = kpiList;
	}

	public HashMap<String, ArrayList<KPIMonitorSearchObject>> getUpdatedKPIObjects() {
		return updatedKPIObjects;
	}
}
