/*
 * Holds one column of a PE: its own id, the owning PE's id, the id of the column it refers to, two
 * string flags, and a nested PEColDefinition with the column's details. Equality, hashing and
 * toString cover all six fields and reach into the nested definition. Two columns therefore match
 * only when their details also match field for field.
 */
package com.sap.xmii.pe.objects;

public class PEColumn {

	private long id=-1L;
	private long peInfoId;
	private long columnId;
	private String analysisRelevant;
	private String isWeight;
	/**
	 * Starts as an empty definition rather than null, so callers can read it without a null check
	 * unless setColumnDetail(null) is called. equals, hashCode and toString still handle a null
	 * value.
	 */
	private PEColDefinition columnDetail = new PEColDefinition();
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getPeInfoId() {
		return peInfoId;
	}
	public void setPeInfoId(long peInfoId) {
		this.peInfoId = peInfoId;
	}
	public long getColumnId() {
		return columnId;
	}
	public void setColumnId(long columnId) {
		this.columnId = columnId;
	}
	public PEColDefinition getColumnDetail() {
		return columnDetail;
	}
	public void setColumnDetail(PEColDefinition columnDetail) {
		this.columnDetail = columnDetail;
	}
	public String getAnalysisRelevant() {
		return analysisRelevant;
	}
	public void setAnalysisRelevant(String analysisRelevant) {
		this.analysisRelevant = analysisRelevant;
	}
	public String getIsWeight() {
		return isWeight;
	}
	public void setIsWeight(String isWeight) {
		this.isWeight = isWeight;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((analysisRelevant == null) ? 0 : analysisRelevant.hashCode());
		// Delegates to PEColDefinition.hashCode, so any change to the nested definition also
		// changes this column's hash.
		result = prime 
				* result
				+ ((columnDetail == null) ? 0 : columnDetail
						.hashCode());
		result = prime * result + (int) (columnId ^ (columnId >>> 32));
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result
				+ ((isWeight == null) ? 0 : isWeight.hashCode());
		result = prime * result + (int) (peInfoId ^ (peInfoId >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The same-class check keeps a PEColumn and any subclass instance from comparing equal.
		if (getClass() != obj.getClass())
			return false;
		PEColumn other = (PEColumn) obj;
		if (analysisRelevant == null) {
			if (other.analysisRelevant != null)
				return false;
		} else if (!analysisRelevant.equals(other.analysisRelevant))
			return false;
		if (columnDetail == null) {
			if (other.columnDetail != null)
				return false;
		} else if (!columnDetail.equals(other.columnDetail))
			return false;
		if (columnId != other.columnId)
			return false;
		if (id != other.id)
			return false;
		if (isWeight == null) {
			if (other.isWeight != null)
				return false;
		} else if (!isWeight.equals(other.isWeight))
			return false;
		if (peInfoId != other.peInfoId)
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "PEColumn [id=" + id + ", peInfoId=" + peInfoId + ", columnId="
				+ columnId + ", analysisRelevant=" + analysisRelevant
				+ ", isWeight=" + isWeight + ", columnDetail=" + columnDetail
				+ "]";
	}
	
}
