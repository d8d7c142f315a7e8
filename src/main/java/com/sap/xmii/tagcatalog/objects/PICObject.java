package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * Common part of the nodes of the plant information catalog, tag groups and tags: identity,
 * audit and approval data, and the SAP ERP connection the node was taken from.
 */
public abstract class PICObject {

	/** -1 until the node is stored. */
	protected long id = -1;
	protected String name = null;
	protected String description = null;
	/** Full path of the node, e.g. Root/Plant/Line1. */
	protected String namespace = null;
	protected String searchKeywords = null;
	protected Timestamp created = null;
	protected String createdBy = null;
	protected Timestamp modified = null;
	protected String modifiedBy = null;
	protected Timestamp approvedOn = null;
	protected String approvedBy = null;
	protected Timestamp appliedOn = null;
	protected String appliedBy = null;
	/** Id of the ERP (JRA) connection the node was taken from; -1 for none. */
	private long jraID = -1;
	private String sapServer = null;
	private String sapClient = null;
	private String resourceAdapeterName = null;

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

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getSearchKeywords() {
		return searchKeywords;
	}

	public void setSearchKeywords(String searchKeywords) {
		this.searchKeywords = searchKeywords;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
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

	public void setApprovedOn(Timestamp approvedOn) {
		this.approvedOn = approvedOn;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy = approvedBy;
	}

	public void setAppliedOn(Timestamp appliedOn) {
		this.appliedOn = appliedOn;
	}

	public void setAppliedBy(String appliedBy) {
		this.appliedBy = appliedBy;
	}

	public long getJraID() {
		return jraID;
	}

	public void setJraID(long jraID) {
		this.jraID = jraID;
	}

	public void setSapServer(String sapServer) {
		this.sapServer = sapServer;
	}

	public void setSapClient(String sapClient) {
		this.sapClient = sapClient;
	}

	public void setResourceAdapeterName(String resourceAdapeterName) {
		this.resourceAdapeterName = resourceAdapeterName;
	}

	/**
	 * How the node is mapped to its source (0 for none).
	 */
	public abstract short getMappingType();

	public abstract void setMappingType(short mappingType);
}
