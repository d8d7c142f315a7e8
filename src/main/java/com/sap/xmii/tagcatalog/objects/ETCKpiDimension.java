package com.sap.xmii.tagcatalog.objects;

public class ETCKpiDimension {
	
	/** name of the dimension*/
	private String name;
	/** path to retrieve the dimension value*/
	private String value;
	
	private String valueType;
	
	private String mappedFieldName;
	
	private int valueLength;
	
	
	/**
	 * Empty constructor leaves every field null and valueLength at 0.
	 */
	public ETCKpiDimension(){
		
	}
	
    /**
     * @param name
     * @param valuePath
     * @param valueType
     */
    public ETCKpiDimension(String name, String valuePath, String valueType) {
        super();
        this.name = name;
        this.value = valuePath;
        this.valueType = valueType;
    }
    
    /**
     * @param name
     * @param valuePath
     * @param valueType
     * @param columnName
     */
    public ETCKpiDimension(String name, String valuePath, String valueType, String columnName) {
        super();
        this.name = name;
        this.value = valuePath;
        this.valueType = valueType;
        this.mappedFieldName = columnName;
    }

    /**
     * @param name
     * @param valuePath
     */
    public ETCKpiDimension(String name, String valuePath) {
        super();
        this.name = name;
        this.value = valuePath;
        this.valueType = "1";
    }
    /**
     * @param valuePath
     */
    public ETCKpiDimension(String valuePath) {
        super();
        this.value = valuePath;
    }
    
    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }
    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the valueType
     */
    public String getValueType() {
        return valueType;
    }

    /**
     * @param valueType the valueType to set
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * @return the mappedFieldName
     */
    public String getMappedFieldName() {
        return mappedFieldName;
    }

    /**
     * @param mappedFieldName the mappedFieldName to set
     */
    public void setMappedFieldName(String mappedFieldName) {
        this.mappedFieldName = mappedFieldName;
    }

    /**
     * @return the valueLength
     */
    public int getValueLength() {
        return valueLength;
    }

    /**
     * @param valueLength the valueLength to set
     */
    public void setValueLength(int valueLength) {
        this.valueLength = valueLength;
    }
	
	
	
}
