/*
 * Holds one recorded change of a tag group property: the group's id, the property name, the value
 * before and after, and when and by whom it was changed. The id, group id, time and user have
 * setters only, so this class never reads them back.
 */
package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * One change of a tag group property value as kept in the property history (XMII_TG_PROP_LOG).
 */
public class TagGroupPropLog {
	private long id;
	private long tagGroupId;
	private String propName;
	/**
	 * Both values are typed Object so that a value of any property type can be held.
	 */
	private Object propOldValue;
	private Object propValue;
	private Timestamp created;
	private String createdBy;

	public void setId(long id) {
		this.id = id;
	}

	public void setTagGroupId(long tagGroupId) {
		this.tagGroupId = tagGroupId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public Object getPropOldValue() {
		return propOldValue;
	}

	public void setPropOldValue(Object propOldValue) {
		this.propOldValue = propOldValue;
	}

	public Object getPropValue() {
		return propValue;
	}

	public void setPropValue(Object propValue) {
		this.propValue = propValue;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
}
