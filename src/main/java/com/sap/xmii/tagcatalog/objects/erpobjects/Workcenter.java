/*
 * Plain data holder that adds plant, description, category, type and hierarchy fields to an ERP
 * object, each one a string kept as given.
 */
package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * An ERP work center of a plant, with the work center hierarchy it was read from.
 */
public class Workcenter extends ERPObject {

	/**
	 * Plant the work center belongs to, as an ERP id text.
	 */
	private String plantId;
	private String description;
	private String category;
	private String type;
	private String hierarchyId;
	/**
	 * This class sets it but has no getter for it; only the hierarchy id can be read back here.
	 */
	private String hierarchyName;

	public String getPlantId() {
		return plantId;
	}

	public void setPlantId(String plantId) {
		this.plantId = plantId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHierarchyId() {
		return hierarchyId;
	}

	public void setHierarchyId(String hierarchyId) {
		this.hierarchyId = hierarchyId;
	}

	public void setHierarchyName(String hierarchyName) {
		this.hierarchyName = hierarchyName;
	}
}
