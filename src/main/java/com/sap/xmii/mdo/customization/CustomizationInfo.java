package com.sap.xmii.mdo.customization;

/**
 * A customized value of a deployed definition: the customization definition it fills (a row of
 * XMII_CUSTOM_DEFS, with the XPath of the customized element, its name and value type) and the
 * value stored for the file (XMII_CUSTOM_DATA).
 */
public class CustomizationInfo {

	private int customDefinitionId;
	private String sourceXPath;
	private String name;
	private String valueType;
	private String dataValue;

	public int getCustomDefinitionId() {
		return customDefinitionId;
	}

	public void setCustomDefinitionId(int customDefinitionId) {
		this.customDefinitionId = customDefinitionId;
	}

	public void setSourceXPath(String sourceXPath) {
		this.sourceXPath = sourceXPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	@Override
	public String toString() {
		return "CustomizationInfo [id=" + customDefinitionId + ", name=" + name + ", sourceXPath=" + sourceXPath + ", valueType="
				+ valueType + ", dataValue=" + dataValue + "]";
	}
}
