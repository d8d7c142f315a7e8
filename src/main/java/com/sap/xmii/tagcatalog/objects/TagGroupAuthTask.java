package com.sap.xmii.tagcatalog.objects;

/**
 * A pending propagation of a tag group's authorizations to its subtree (XMII_TG_AUTH_TASK),
 * carried out when the change list that holds it is applied.
 */
public class TagGroupAuthTask {
	private long tagGroupId;
	private String namespace;
	private String username;
	private long changelistId;
	private String status;

	public long getTagGroupId() {
		return tagGroupId;
	}

	public void setTagGroupId(long tagGroupId) {
		this.tagGroupId = tagGroupId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getChangelistId() {
		return changelistId;
	}

	public void setChangelistId(long changelistId) {
		this.changelistId = changelistId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
