/*
 * Carries one stored credential between the store and its callers: the name and type are fixed at
 * construction, while the data, private flag, roles and audit fields are set afterwards and read
 * back unchanged.
 */
package com.sap.xmii.storage.credentials;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A stored credential (a row of XMII_CREDSTORE with its roles from XMII_CREDROLESMAP): its alias
 * and type, the encrypted user and password data, who may use it and who created and changed it.
 */
public class CredentialInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed once constructed; no setter exists for the name or the type.
	 */
	private final String name;
	private final CredentialType type;
	/**
	 * Held and returned by reference, so changing the array after setData also changes this
	 * credential.
	 */
	private byte[] data;
	private boolean isPrivate;
	/**
	 * Starts as an empty array rather than null, so a credential whose roles were never set yields
	 * no roles; setRoleList may still store null.
	 */
	private String[] roleList = new String[0];
	private Timestamp created;
	private String createdBy;
	private Timestamp modified;
	private String modifiedBy;

	public CredentialInfo(String name, CredentialType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public CredentialType getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String[] getRoleList() {
		return roleList;
	}

	public void setRoleList(String[] roleList) {
		this.roleList = roleList;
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
}
