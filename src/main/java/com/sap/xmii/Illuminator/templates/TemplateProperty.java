package com.sap.xmii.Illuminator.templates;

/**
 * Mutable holder with sentinel defaults: -1 for templateId, dataType and contextType means unset,
 * while groupId defaults to 0.
 */
public class TemplateProperty {
	//defaults
	private long templateId = -1;
	private String name = null;
	private String propValue = null;	
	/**
	 * The only field without an explicit default; it starts as null like the other strings.
	 */
	private String defaultPropValue;
    private boolean isOverridePossible = false;
    private long dataType = -1;

    private long contextType = -1;
	private String language_key = null;
	
	private long groupId = 0;
	private String groupName = null;
	private String localizedDescription = null;
	
	public TemplateProperty() {
		super();
	}
	
	/**
	 * @return Returns the templateId.
	 */
	public long getTemplateId() {
		return templateId;
	}

	/**
	 * @param templateId The templateId to set.
	 */
	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}
	
	/**
	 * @return Returns the propName.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param propName The propName to set.
	 */
	public void setName(String propName) {
		this.name = propName;
	}
	
	/**
	 * @return Returns the propValue.
	 */
	public String getPropValue() {
		return propValue;
	}
	
	/**
	 * @param propValue The propValue to set.
	 */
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

	/**
	 * The label "CETemplateProperties" differs from the class name, so logs show that label and
	 * not TemplateProperty.
	 */
	public String toString() {
		return "CETemplateProperties [" +
			"contextType="+contextType +
			", dataType="+dataType+
			", defaultPropValue="+defaultPropValue+
			", isOverridePossible="+isOverridePossible+
			", language_key="+language_key+
			", propName="+name+
			", propValue="+propValue+
			", templateId="+templateId+
			", groupId="+groupId+
			", localizedDescription="+localizedDescription+
            ", groupName="+groupName +
			"]";
	}

	/**
	 * @return Returns the groupId.
	 */
	public long getGroupId() {
		return groupId;
	}
	/**
	 * @param groupId The groupId to set.
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

    /**
     * @return Returns the groupName.
     */
    public String getGroupName() {
        return groupName;
    }
    /**
     * @param groupName The groupName to set.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

	/**
	 * @return Returns the localizedDescription.
	 */
	public String getLocalizedDescription() {
		return localizedDescription;
	}
	/**
	 * @param localizedDescription The localizedDescription to set.
	 */
	public void setLocalizedDescription(String localizedDescription) {
		this.localizedDescription = localizedDescription;
	}	
}
