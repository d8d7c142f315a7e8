/*
 * Holds the descriptive attributes of an equipment record as a mutable bean on top of ERPObject.
 * Each attribute is a String field with a matching getter and setter, and no method reads or
 * changes any field other than its own, so no internal rules tie values together. Nothing is
 * computed, parsed or validated. Callers fill the object through the setters in any order and read
 * back through the getters exactly the references they stored.
 */
package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * Sub class of {@link ERPObject} that can represent
 * a ERP object of the type equipment.
 * Properties that are no attributes of {@link ERPObject}
 * but needed to fully describe the object are 
 * camelCase spelled and stored here. 
 */

public class Equipment extends ERPObject{
	
	/**
	 * No field has an initializer and the class declares no constructor, so each getter on a new
	 * Equipment returns null until its setter has been called; null or an empty string passed to a
	 * setter is stored like any other value.
	 */
	private String description;
	private String category;
	private String maintenancePlant;
	private String planningPlant;
	private String plannerGroup;
	private String sortField;
	private String assetLocation;
	private String room;
	private String plantSection;
	private String abcIndicator;
	private String assetNumber;
	private String assetSubNumber;
	/**
	 * superordinateEquipment and superiorFuncLocation are independent: both may be set at once,
	 * and nothing here checks that either names an existing object or that the two agree.
	 */
	private String superordinateEquipment;
	private String superiorFuncLocation;
	private String constructionType;
	private String workcenter;
	private String materialNumber;
	private String serialNumber;
	private String costcenter;
	/**
	 * validFrom and validTo are kept as text, so no date format is enforced and a validFrom later
	 * than validTo is stored without complaint; any range check has to parse them outside this
	 * class.
	 */
	private String validFrom;
	private String validTo;
	private String objectType;
	/**
	 * vendor and manufacturer are separate fields, and setting one never fills in the other.
	 */
	private String manufacturer;
	private String manufacturerModel;
	private String manufacturerCountry;
	private String manufacturerDrawingNumber;
	private String manufacturerSerialNumber;
	private String manufacturerPartNumber;
	/**
	 * The accessors follow this spelling, so bean-style access by property name must use
	 * constrctionYear here, while FunctionalLocation exposes its value as constructionYear.
	 */
	private String constrctionYear;
	/**
	 * constructionMonth is independent text next to constrctionYear; nothing keeps it within a
	 * month range such as 1 to 12 or checks that it is numeric.
	 */
	private String constructionMonth;
	/**
	 * configurableMaterial has no field of the same name in FunctionalLocation, which keeps
	 * constructionTypeMaterial instead, so code handling both classes cannot reach this value
	 * through one shared accessor name.
	 */
	private String configurableMaterial;
	private String storageLocation;
	private String batchNumber;
	private String constructionTypeDescription;
	private String vendor;
	
	public String getDescription() {
		return description;
	}
	/**
	 * Each setter simply replaces the stored reference, so the last call wins and no earlier value
	 * is kept.
	 */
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
	public String getPlannerGroup() {
		return plannerGroup;
	}
	public void setPlannerGroup(String plannerGroup) {
		this.plannerGroup = plannerGroup;
	}
	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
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
	public String getSuperordinateEquipment() {
		return superordinateEquipment;
	}
	public void setSuperordinateEquipment(String superordinateEquipment) {
		this.superordinateEquipment = superordinateEquipment;
	}
	public String getSuperiorFuncLocation() {
		return superiorFuncLocation;
	}
	public void setSuperiorFuncLocation(String superiorFuncLocation) {
		this.superiorFuncLocation = superiorFuncLocation;
	}
	public String getConstructionType() {
		return constructionType;
	}
	public void setConstructionType(String constructionType) {
		this.constructionType = constructionType;
	}
	public String getWorkcenter() {
		return workcenter;
	}
	public void setWorkcenter(String workcenter) {
		this.workcenter = workcenter;
	}
	public String getMaterialNumber() {
		return materialNumber;
	}
	public void setMaterialNumber(String materialNumber) {
		this.materialNumber = materialNumber;
	}
	public String getCostcenter() {
		return costcenter;
	}
	public void setCostcenter(String costcenter) {
		this.costcenter = costcenter;
	}
	public String getValidFrom() {
		return validFrom;
	}
	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}
	public String getValidTo() {
		return validTo;
	}
	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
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
	 * objectType is an ordinary text attribute: changing it does not change the Java type of the
	 * instance, so code that dispatches on the class still sees an Equipment.
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setManufacturerCountry(String manufacturerCountry) {
		this.manufacturerCountry = manufacturerCountry;
	}
	public String getManufacturerCountry() {
		return manufacturerCountry;
	}
	public void setManufacturerDrawingNumber(String manufacturerDrawingNumber) {
		this.manufacturerDrawingNumber = manufacturerDrawingNumber;
	}
	public String getManufacturerDrawingNumber() {
		return manufacturerDrawingNumber;
	}
	
	/**
	 * Sets the name of the manufacture specific model of the 
	 * corresponding equipment.
	 */
	public void setManufacturerModel(String manufacturerModel) {
		this.manufacturerModel = manufacturerModel;
	}
	
	/**
	 * Gets the name of the manufacture specific model of the 
	 * corresponding equipment.
	 */
	public String getManufacturerModel() {
		return manufacturerModel;
	}
	public void setManufacturerSerialNumber(String manufacturerSerialNumber) {
		this.manufacturerSerialNumber = manufacturerSerialNumber;
	}
	public String getManufacturerSerialNumber() {
		return manufacturerSerialNumber;
	}
	public void setManufacturerPartNumber(String manufacturerPartNumber) {
		this.manufacturerPartNumber = manufacturerPartNumber;
	}
	public String getManufacturerPartNumber() {
		return manufacturerPartNumber;
	}
	public void setConstrctionYear(String constrctionYear) {
		this.constrctionYear = constrctionYear;
	}
	public String getConstrctionYear() {
		return constrctionYear;
	}
	
	public void setConstructionMonth(String constructionMonth) {
		this.constructionMonth = constructionMonth;
	}
	public String getConstructionMonth() {
		return constructionMonth;
	}
	public void setConfigurableMaterial(String configurableMaterial) {
		this.configurableMaterial = configurableMaterial;
	}
	public String getConfigurableMaterial() {
		return configurableMaterial;
	}
	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
	}
	public String getStorageLocation() {
		return storageLocation;
	}
	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}
	public String getBatchNumber() {
		return batchNumber;
	}
	/**
	 * constructionTypeDescription is stored apart from constructionType, so updating one leaves
	 * the other unchanged and the two can fall out of step.
	 */
	public void setConstructionTypeDescription(String constructionTypeDescription) {
		this.constructionTypeDescription = constructionTypeDescription;
	}
	public String getConstructionTypeDescription() {
		return constructionTypeDescription;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public String getVendor() {
		return vendor;
	}

}
