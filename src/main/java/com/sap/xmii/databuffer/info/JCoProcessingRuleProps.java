package com.sap.xmii.databuffer.info;

import java.io.Serializable;

public class JCoProcessingRuleProps implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * procRuleID is not set by the constructor and stays 0 until setProcRuleID is called.
     */
    private long procRuleID;
	private String propName;
	private String propValue;
	private int propType;
	
	
    /**
     * @param propName
     * @param propValue
     * @param propType
     */
    public JCoProcessingRuleProps(String propName, String propValue, int propType) {
        super();
        this.propName = propName;
        this.propValue = propValue;
        this.propType = propType;
    }
	
	/**
	 * @return Returns the procRuleID.
	 */
	public long getProcRuleID() {
		return procRuleID;
	}
	/**
	 * @param procRuleID The procRuleID to set.
	 */
	public void setProcRuleID(long procRuleID) {
		this.procRuleID = procRuleID;
	}
	/**
	 * @return Returns the propName.
	 */
	public String getPropName() {
		return propName;
	}
	/**
	 * @param propName The propName to set.
	 */
	public void setPropName(String propName) {
		this.propName = propName;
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
	/**
	 * @return Returns the propType.
	 */
	public int getPropType() {
		return propType;
	}
	/**
	 * @param propType The propType to set.
	 */
	public void setPropType(int propType) {
		this.propType = propType;
	}
    /**
     * Debug friendly version of JCoProcessingRuleProps object
     */
	public String toString() {
	    // Prints the value in plain text, including whatever the property holds.
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("JCoProcessingRuleProps ");
	    buffer.append("[procRuleID=").append(procRuleID);
	    buffer.append(",propName=").append(propName);
	    buffer.append(",propValue=").append(propValue);
	    buffer.append(",propType=").append(propType);
	    buffer.append("]");
	    return buffer.toString();
	}

	
}
