/*
 * Holds the descriptive attributes of a functional location record as a mutable bean on top of
 * ERPObject. It shares many attribute names with Equipment but adds a label, labeling system and
 * structure indicator, and lacks equipment-only values such as serial, batch or vendor data. Each
 * attribute is a String whose getter and setter touch only that field, so no call order is
 * required and no value is derived. Callers set what they have and read back the stored
 * references, with null for anything never set.
 */
package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * Sub class of {@link ERPObject} that can represent
 * a ERP object of the type functional location.
 * Properties that are no attributes of {@link ERPObject}
 * but needed to fully describe the object are 
 * camelCase spelled and stored here. 
 */

public class FunctionalLocation extends ERPObject{
	
	/**
	 * funcLocationLabel is stored as given; it is not built from or checked against labelingSystem
	 * or structureIndicator, so all three can disagree.
	 */
	private String funcLocationLabel;
	private String description;
	private String category;
	private String maintenancePlant;
	private String planningPlant;
	private String labelingSystem;
	private String plannerGroup;
	private String structureIndicator;
	private String sortField;
	/**
	 * superiorFuncLocation is only a string; nothing here resolves it to a FunctionalLocation
	 * object or stops it from naming this same location.
	 */
	private String superiorFuncLocation;
	private String assetLocation;
	private String room;
	private String plantSection;
	private String abcIndicator;
	private String assetNumber;
	private String assetSubNumber;
	private String costcenter;
	private String workcenter;
	/**
	 * As in Equipment, objectType is free text and does not alter the Java type of the instance.
	 */
	private String objectType;
	private String manufacturer;
	private String manufacturerModel;
	private String manufacturerCountry;
	private String manufacturerPartNumber;
	private String manufacturerSerialNumber;
	/**
	 * Spelled constructionYear here, unlike constrctionYear on Equipment, so code that reads this
	 * value from both classes by property name needs two different names.
	 */
	private String constructionYear;
	private String constructionMonth;
	/**
	 * constructionTypeMaterial and constructionTypeDescription are set separately, and neither is
	 * derived from the other.
	 */
	private String constructionTypeMaterial;
	private String constructionTypeDescription;
	
	
	/**
	 * Getters return whatever the last setter stored, or null when that setter was never called,
	 * since the class declares no constructor or initializers.
	 */
	public String getSuperiorFuncLocation() {
		return superiorFuncLocation;
	}
	/**
	 * Setters accept null and empty strings without checks and overwrite the previous value.
	 */
	public void setSuperiorFuncLocation(String superiorFuncLocation) {
		this.superiorFuncLocation = superiorFuncLocation;
	}
	public String getAssetLocation() {
		return assetLocation;
	}
	public void setAssetLocation(String assetLocation) {
		this.assetLocation = assetLocation;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getPlantSection() {
		return plantSection;
	}
	public void setPlantSection(String plantSection) {
		this.plantSection = plantSection;
	}
	public String getAbcIndicator() {
		return abcIndicator;
	}
	public void setAbcIndicator(String abcIndicator) {
		this.abcIndicator = abcIndicator;
	}
	public String getAssetNumber() {
		return assetNumber;
	}
	public void setAssetNumber(String assetNumber) {
		this.assetNumber = assetNumber;
	}
	public String getAssetSubNumber() {
		return assetSubNumber;
	}
	public void setAssetSubNumber(String assetSubNumber) {
		this.assetSubNumber = assetSubNumber;
	}
	public String getCostcenter() {
		return costcenter;
	}
	public void setCostcenter(String costcenter) {
		this.costcenter = costcenter;
	}
	public String getFuncLocationLabel() {
		return funcLocationLabel;
	}
	public void setFuncLocationLabel(String funcLocationLabel) {
		this.funcLocationLabel = funcLocationLabel;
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
	public String getMaintenancePlant() {
		return maintenancePlant;
	}
	public void setMaintenancePlant(String maintenancePlant) {
		this.maintenancePlant = maintenancePlant;
	}
	public String getPlanningPlant() {
		return planningPlant;
	}
	public void setPlanningPlant(String planningPlant) {
		this.planningPlant = planningPlant;
	}
	public String getLabelingSystem() {
		return labelingSystem;
	}
	public void setLabelingSystem(String labelingSystem) {
		this.labelingSystem = labelingSystem;
	}
	public String getPlannerGroup() {
		return plannerGroup;
	}
	public void setPlannerGroup(String plannerGroup) {
		this.plannerGroup = plannerGroup;
	}
	public String getStructureIndicator() {
		return structureIndicator;
	}
	public void setStructureIndicator(String structureIndicator) {
		this.structureIndicator = structureIndicator;
	}
	/**
	 * sortField is only stored; this class defines no comparison or ordering that reads it.
	 */
	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	
	public String getWorkcenter() {
		return workcenter;
	}
	public void setWorkcenter(String workcenter) {
		this.workcenter = workcenter;
	}
	public  void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getObjectType() {
		return objectType;
	}
	
	/**
	 * Sets the corresponding manufacturer. 
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	/**
	 * Gets the manufacturer of the machine.
	 */
	public String getManufacturer() {
		return manufacturer;
	}
	
	/**
	 * Sets the name of the manufacture specific model of the 
	 * corresponding functional location.
	 */
	public void setManufacturerModel(String manufacturerModel) {
		this.manufacturerModel = manufacturerModel;
	}
	/**
	 * Gets the name of the manufacture specific model of the 
	 * corresponding functional location.
	 */
	public String getManufacturerModel() {
		return manufacturerModel;
	}
	public void setManufacturerCountry(String manufacturerCountry) {
		this.manufacturerCountry = manufacturerCountry;
	}
	public String getManufacturerCountry() {
		return manufacturerCountry;
	}
	/**
	 * Year and month are independent strings; no method checks that they are numeric or together
	 * form a valid date.
	 */
	public void setConstructionYear(String constructionYear) {
		this.constructionYear = constructionYear;
	}
	public String getConstructionYear() {
		return constructionYear;
	}
	public void setManufacturerPartNumber(String manufacturerPartNumber) {
		this.manufacturerPartNumber = manufacturerPartNumber;
	}
	public String getManufacturerPartNumber() {
		return manufacturerPartNumber;
	}
	public void setConstructionMonth(String constructionMonth) {
		this.constructionMonth = constructionMonth;
	}
	public String getConstructionMonth() {
		return constructionMonth;
	}
	public void setConstructionTypeMaterial(String constructionTypeMaterial) {
		this.constructionTypeMaterial = constructionTypeMaterial;
	}
	public String getConstructionTypeMaterial() {
		return constructionTypeMaterial;
	}
	public void setConstructionTypeDescription(String constructionTypeDescription) {
		this.constructionTypeDescription = constructionTypeDescription;
	}
	public String getConstructionTypeDescription() {
		return constructionTypeDescription;
	}
	public void setManufacturerSerialNumber(String manufacturerSerialNumber) {
		this.manufacturerSerialNumber = manufacturerSerialNumber;
	}
	public String getManufacturerSerialNumber() {
		return manufacturerSerialNumber;
	}
}
