/*
 * Holds one column definition of a PE template: its name, data type, description, target table and
 * column, join condition, a mapping key and value, and two string flags. Value equality covers all
 * twelve fields, and hashCode is built from the same fields so the two stay consistent. toString
 * prints every field for logs, and WorkerManager reads the column name and data type to size table
 * columns.
 */
package com.sap.xmii.pe.objects;

public class PEColDefinition {

	/**
	 * Defaults to -1 until set. As a long it hashes to 0: -1 XOR (-1 >>> 32) leaves only the high
	 * 32 bits set, and the int cast keeps the low 32 bits, which are zero.
	 */
	private long id=-1L;
	private String description;
	private long templateId;
	private String columnName;
	private String targetTable;
	private String targetCol;
	private String joinCondition;
	private String mappingPropertyKey;
	private String mappingPropertyValue;
	/**
	 * Integer type code. WorkerManager gives code 2 a column length of 20 and other codes 500,
	 * unless the column name overrides it.
	 */
	private int dataType;
	private String analysisRelevant;
	private String isWeight;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getTemplateId() {
		return templateId;
	}
	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getTargetTable() {
		return targetTable;
	}
	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
	public String getTargetCol() {
		return targetCol;
	}
	public void setTargetCol(String targetCol) {
		this.targetCol = targetCol;
	}
	public String getJoinCondition() {
		return joinCondition;
	}
	public void setJoinCondition(String joinCondition) {
		this.joinCondition = joinCondition;
	}
	public String getMappingPropertyKey() {
		return mappingPropertyKey;
	}
	public void setMappingPropertyKey(String mappingPropertyKey) {
		this.mappingPropertyKey = mappingPropertyKey;
	}
	public String getMappingPropertyValue() {
		return mappingPropertyValue;
	}
	public void setMappingPropertyValue(String mappingPropertyValue) {
		this.mappingPropertyValue = mappingPropertyValue;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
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
	
	
	/**
	 * Starts at 1 and folds in each field with multiplier 31, in alphabetical field order. Null
	 * strings contribute 0, and each long is folded to an int by XORing its high half into its low
	 * half. Every field is mutable, so changing one after the object is placed in a hashed
	 * collection makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((analysisRelevant == null) ? 0 : analysisRelevant.hashCode());
		result = prime * result
				+ ((columnName == null) ? 0 : columnName.hashCode());
		result = prime * result + dataType;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((isWeight == null) ? 0 : isWeight.hashCode());
		result = prime * result
				+ ((joinCondition == null) ? 0 : joinCondition.hashCode());
		result = prime
				* result
				+ ((mappingPropertyKey == null) ? 0 : mappingPropertyKey
						.hashCode());
		result = prime
				* result
				+ ((mappingPropertyValue == null) ? 0 : mappingPropertyValue
						.hashCode());
		result = prime * result
				+ ((targetCol == null) ? 0 : targetCol.hashCode());
		result = prime * result
				+ ((targetTable == null) ? 0 : targetTable.hashCode());
		result = prime * result + (int) (templateId ^ (templateId >>> 32));
		
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a
	 * PEColDefinition. Strings compare case-sensitively, two nulls count as equal, and primitives
	 * compare by value. Any field added must go into both equals and hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PEColDefinition other = (PEColDefinition) obj;
		if (analysisRelevant == null) {
			if (other.analysisRelevant != null)
				return false;
		} else if (!analysisRelevant.equals(other.analysisRelevant))
			return false;
		if (columnName == null) {
			if (other.columnName != null)
				return false;
		} else if (!columnName.equals(other.columnName))
			return false;
		if (dataType != other.dataType)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (id != other.id)
			return false;
		if (isWeight == null) {
			if (other.isWeight != null)
				return false;
		} else if (!isWeight.equals(other.isWeight))
			return false;
		if (joinCondition == null) {
			if (other.joinCondition != null)
				return false;
		} else if (!joinCondition.equals(other.joinCondition))
			return false;
		if (mappingPropertyKey == null) {
			if (other.mappingPropertyKey != null)
				return false;
		} else if (!mappingPropertyKey.equals(other.mappingPropertyKey))
			return false;
		if (mappingPropertyValue == null) {
			if (other.mappingPropertyValue != null)
				return false;
		} else if (!mappingPropertyValue.equals(other.mappingPropertyValue))
			return false;
		if (targetCol == null) {
			if (other.targetCol != null)
				return false;
		} else if (!targetCol.equals(other.targetCol))
			return false;
		if (targetTable == null) {
			if (other.targetTable != null)
				return false;
		} else if (!targetTable.equals(other.targetTable))
			return false;
		if (templateId != other.templateId)
			return false;
		
		return true;
	}

	/**
	 * Lists fields in declaration order and prints null strings as the word null.
	 */
	@Override
	public String toString() {
		return "PEColDefinition [id=" + id + ", description=" + description
				+ ", templateId=" + templateId + ", columnName=" + columnName
				+ ", targetTable=" + targetTable + ", targetCol=" + targetCol
				+ ", joinCondition=" + joinCondition + ", mappingPropertyKey="
				+ mappingPropertyKey + ", mappingPropertyValue="
				+ mappingPropertyValue + ", dataType=" + dataType
				+ ", analysisRelevant=" + analysisRelevant + ", isWeight="
				+ isWeight + "]";
	}
	
}
