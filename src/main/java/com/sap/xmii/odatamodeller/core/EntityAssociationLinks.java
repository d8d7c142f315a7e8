/*
 * Links one source column to one target column within an association, storing each side's id, name
 * and integer type code. Plain data holder with no checks; numeric fields default to 0 until set.
 */
package com.sap.xmii.odatamodeller.core;

public class EntityAssociationLinks {
	/**
	 * Id of the EntityAssociation this column pair belongs to.
	 */
	private long associationId;
	private long fromColumnId;
	private long toColumnId;
	private String fromColumnName;
	private String toColumnName;
	
	/**
	 * Integer type codes for each side, 0 until set.
	 */
	private int toColType;
	private int fromColType;
	
	
	public int getToColType() {
		return toColType;
	}
	public void setToColType(int toColType) {
		this.toColType = toColType;
	}
	public int getFromColType() {
		return fromColType;
	}
	public void setFromColType(int fromColType) {
		this.fromColType = fromColType;
	}
	public long getAssociationId() {
		return associationId;
	}
	public void setAssociationId(long associationId) {
		this.associationId = associationId;
	}
	public long getFromColumnId() {
		return fromColumnId;
	}
	public void setFromColumnId(long fromColumnId) {
		this.fromColumnId = fromColumnId;
	}
	public long getToColumnId() {
		return toColumnId;
	}
	public void setToColumnId(long toColumnId) {
		this.toColumnId = toColumnId;
	}
	public String getFromColumnName() {
		return fromColumnName;
	}
	public void setFromColumnName(String fromColumnName) {
		this.fromColumnName = fromColumnName;
	}
	public String getToColumnName() {
		return toColumnName;
	}
	public void setToColumnName(String toColumnName) {
		this.toColumnName = toColumnName;
	}
	
	
}
