/*
 * Holds one recorded change of a tag property: the tag's id, the property name, its old and new
 * values, and the time and user of the change. The id, tag id, time and user have setters only and
 * are read back only through toString.
 */
package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * One change of a tag property value as kept in the property history (XMII_TAGPROP_LOG).
 */
public class TagPropLog {
	private long id;
	private long tagId;
	private String propName;
	private Object propOldValue;
	private Object propValue;
	private Timestamp created;
	private String createdBy;

	public void setId(long id) {
		this.id = id;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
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

	@Override
	public String toString() {
		// Every field is written out, so a history entry can be logged whole, e.g. TAGPROPLOG
		// [id=5,tagId=12,propName=Unit,...]. A null field appears as the text null, since
		// StringBuffer.append writes null that way.
		StringBuffer buffer = new StringBuffer();
		buffer.append("TAGPROPLOG [id=").append(id);
		buffer.append(",tagId=").append(tagId);
		buffer.append(",propName=").append(propName);
		buffer.append(",propOldValue=").append(propOldValue);
		buffer.append(",propValue=").append(propValue);
		buffer.append(",created=").append(created);
		buffer.append(",createdBy=").append(createdBy);
		buffer.append("]");
		return buffer.toString();
	}
}
