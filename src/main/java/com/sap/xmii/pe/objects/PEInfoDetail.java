package com.sap.xmii.pe.objects;

import java.sql.Timestamp;
import java.util.List;

/**
 * One production event configuration (a row of XMII_PE_INF): its name, the table its events go
 * to, the template and data server it uses, the audit fields, and the column definitions of its
 * template.
 */
public class PEInfoDetail {

	/**
	 * -1 until the configuration is stored or read.
	 */
	private long id = -1L;
	private String peName;
	private String tableName;
	private long templateId;
	private String templateName;
	private String serverName;
	private Timestamp created;
	private String createdBy;
	private Timestamp modified;
	private String modifiedBy;
	private List<PEColDefinition> peCols;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPeName() {
		return peName;
	}
	public void setPeName(String peName) {
		this.peName = peName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public long getTemplateId() {
		return templateId;
	}
	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public Timestamp getCreated() {
		return created;
	}
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Timestamp getModified() {
		return modified;
	}
	public void setModified(Timestamp modified) {
		this.modified = modified;
	}
	public String getModifiedBy() {
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	/**
	 * The column definitions of the configuration's template; null when they were not read.
	 */
	public List<PEColDefinition> getPeCols() {
		return peCols;
	}
	public void setPeCols(List<PEColDefinition> peCols) {
		this.peCols = peCols;
	}
}
