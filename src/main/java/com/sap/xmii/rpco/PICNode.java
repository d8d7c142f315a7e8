package com.sap.xmii.rpco;

/**
 * A catalog tag mapped to a PCo data server, or one of the groups above it, as the notification
 * editor shows the mapped part of the catalog. It goes to the browser as JSON field by field.
 */
public class PICNode {

	private long id;
	/** Id of the parent group. */
	private long parentId;
	private String name;
	private String description;
	private String namespace;
	/** "Tag" or "TagGroup". */
	private String objectType;
	private String categoryName;
	/** Data server of a tag. */
	private String dataServer;
	/** Namespace of a tag on its data server. */
	private String serverNameSpace;
	private String tagAlias;
	private boolean inactive;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDataServer(String dataServer) {
		this.dataServer = dataServer;
	}

	public void setServerNameSpace(String serverNameSpace) {
		this.serverNameSpace = serverNameSpace;
	}

	public void setTagAlias(String tagAlias) {
		this.tagAlias = tagAlias;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}
}
