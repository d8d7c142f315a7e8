/*
 * Carries one modelled entity: its identity, the data server and reference object behind it, the
 * file path, creation details, its columns and its associations to other entities. Plain data
 * holder passed to and returned from OdataModellerDAO through OdataModellerManager; collections
 * and the Calendar are stored and returned by reference.
 */
package com.sap.xmii.odatamodeller.core;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class EntityDetail {
	private long id;
	private String referenceObject;
	private String dataServer;
	private String entityName;
	/**
	 * OdataModellerManager.saveEntityDetails encodes this as UTF-8 for indexing, so it must be set
	 * before saving.
	 */
	private String filePath;
	private Calendar createdDate;
	private String createdBy;	
	
	/**
	 * Column information looked up by a String key; null until set.
	 */
	private Map<String, EntityColumnInfo> columnsInfo;
	
	/**
	 * Outgoing navigations, each naming a target entity and its column links.
	 */
	private List<EntityAssociation> associations;
	
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	public String getEntityName() {
		return entityName;
	}
	public String getReferenceObject() {
		return referenceObject;
	}
	public void setReferenceObject(String referenceObject) {
		this.referenceObject = referenceObject;
	}
	public String getDataServer() {
		return dataServer;
	}
	public void setDataServer(String dataServer) {
		this.dataServer = dataServer;
	}
	
	public void setAssociations(List<EntityAssociation> associations) {
		this.associations = associations;
	}
	public List<EntityAssociation> getAssociations() {
		return associations;
	}
	public void setColumnsInfo(Map<String, EntityColumnInfo> columnsInfo) {
		this.columnsInfo = columnsInfo;
	}
	public Map<String, EntityColumnInfo> getColumnsInfo() {
		return columnsInfo;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setCreatedDate(Calendar createdDate) {
		this.createdDate = createdDate;
	}
	public Calendar getCreatedDate() {
		return createdDate;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	
	
}
