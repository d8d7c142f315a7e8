package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * A measurement point of an ERP equipment or functional location, with the characteristic it
 * measures. All values are kept as the ERP texts give them.
 */
public class MeasurementPoint extends ERPObject {

	private String positionNumber;
	private String description;
	private String characteristicName;
	/** The counter indicator as ERP gives it. */
	private String isCounter;
	private String unitOfMeasure;
	private String lowerLimit;
	private String upperLimit;
	/** Unit of the measurement range. */
	private String range;
	/** Format of the characteristic. */
	private String dataType;
	private String languageKey;

	public String getPositionNumber() {
		return positionNumber;
	}

	public void setPositionNumber(String positionNumber) {
		this.positionNumber = positionNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCharacteristicName() {
		return characteristicName;
	}

	public void setCharacteristicName(String characteristicName) {
		this.characteristicName = characteristicName;
	}

	public String getIsCounter() {
		return isCounter;
	}

	public void setIsCounter(String isCounter) {
		this.isCounter = isCounter;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	public String getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(String lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(String upperLimit) {
		this.upperLimit = upperLimit;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getLanguageKey() {
		return languageKey;
	}

	public void setLanguageKey(String languageKey) {
		this.languageKey = languageKey;
	}
}
