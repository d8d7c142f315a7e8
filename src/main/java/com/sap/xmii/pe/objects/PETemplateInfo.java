package com.sap.xmii.pe.objects;

import java.sql.Timestamp;
import java.util.List;

/**
 * One production event template (a row of XMII_PE_TMPLTS): its name, description and type, the
 * user holding its lock, the audit fields, and its column definitions.
 */
public class PETemplateInfo {

	/**
	 * -1 until the template is stored or read.
	 */
	private long id = -1L;
	private String name;
	private String description;
	private String templateType;
	private String lockedBy;
	private Timestamp created;
	private String createdBy;
	private Timestamp modified;
	private String modifiedBy;
	private List<PEColDefinition> peColDef;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public String getTemplateType() {
		return templateType;
	}
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
	public String getLockedBy() {
		return lockedBy;
	}
	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public void setModified(Timestamp modified) {
		this.modified = modified;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	public List<PEColDefinition> getPeColDef() {
		return peColDef;
	}
	public void setPeColDef(List<PEColDefinition> peColDef) {
		this.peColDef = peColDef;
	}
}
