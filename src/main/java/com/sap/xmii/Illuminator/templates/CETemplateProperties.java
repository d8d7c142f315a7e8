/*
 * Holds one template property as a plain mutable bean: the owning template id, the property name,
 * its current and default values, whether an override is possible, numeric data and context types,
 * a language key and a group id. Each field is read and written through a matching getter and
 * setter that do no checks, so callers fill the object one field at a time.
 */
package com.sap.xmii.Illuminator.templates;

public class CETemplateProperties {
	/**
	 * templateId, dataType and contextType start at -1 until their setters run, while groupId has
	 * no initializer and starts at 0.
	 */
	private long templateId = -1;
	private String propName = null;
	private String propValue = null;
	private String defaultPropValue;
	private boolean isOverridePossible = false;
	private long dataType = -1;
	private long contextType = -1;
	private String language_key = null;
	private long groupId;
	
	public long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getPropValue() {
		return propValue;
	}
	
	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
	
	public String getDefaultPropValue() {
		return defaultPropValue;
	}

	public void setDefaultPropValue(String defaultPropValue) {
		this.defaultPropValue = defaultPropValue;
	}

	public boolean isOverridePossible() {
		return isOverridePossible;
	}

	public void setOverridePossible(boolean isOverridePossible) {
		this.isOverridePossible = isOverridePossible;
	}

	public long getDataType() {
		return dataType;
	}

	public void setDataType(long dataType) {
		this.dataType = dataType;
	}

	public long getContextType() {
		return contextType;
	}

	public void setContextType(long contextType) {
		this.contextType = contextType;
	}

	public String getLanguage_key() {
		return language_key;
	}

	public void setLanguage_key(String language_key) {
		this.language_key = language_key;
	}
	
	@Override
	public String toString() {
		// Lists the fields in alphabetical order and leaves out groupId.
		return "CETemplateProperties [contextType=" + contextType + ", dataType=" + dataType + ", defaultPropValue=" + 
                defaultPropValue + ", isOverridePossible=" + isOverridePossible + ", language_key=" + language_key + ", propName=" + 
				propName + ", propValue=" + propValue + ", templateId=" + templateId + "]";
	}

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

}
