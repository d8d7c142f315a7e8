package com.sap.xmii.tagcatalog.objects;

/**
 * A metadata item of a tag on its data server (e.g. its unit or description), as the data
 * server lists it.
 */
public class TagMetaData {
	private String metaDataName;
	private String metaDataType;
	private String metaDataValue;

	public String getMetaDataName() {
		return metaDataName;
	}

	public void setMetaDataName(String metaDataName) {
		this.metaDataName = metaDataName;
	}

	public void setMetaDataType(String metaDataType) {
		this.metaDataType = metaDataType;
	}

	public String getMetaDataValue() {
		return metaDataValue;
	}

	public void setMetaDataValue(String metaDataValue) {
		this.metaDataValue = metaDataValue;
	}
}
