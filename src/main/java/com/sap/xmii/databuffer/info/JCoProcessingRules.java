package com.sap.xmii.databuffer.info;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.databuffer.util.JCoConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JCoProcessingRules  implements Serializable{
	
	/**
	 * Which fields are set depends on the constructor used. Ones it leaves out keep these
	 * defaults: ruleId 0, names null.
	 */
	private long ruleId = 0;
	private String description = null;
	private String ruleName = null;
	private String jcoServerName = null;
	private int messageType = 0;
	private String messageName = null;
	private String messageCategory = null;
	private String transaction = null;
	private String persistence = null;
	/**
	 * The log level defaults to the text of LogLevel.DISABLE until setLogLevel is called.
	 */
	private String loglevel = LogLevel.DISABLE.getText();
	
	private List<JCoProcessingRuleProps> ruleProps = null;
	private Map<String, String> inputParameters = null;
	private Map<String, String> outputParameters = null;
	
	/**
	 * Returns the input parameters corresponding to the transaction.
	 * @return Map<String, String>
	 */
	public Map<String, String> getInputParameters(){
		// A fresh map is rebuilt from ruleProps on every call, so any change made to a previously
		// returned map is discarded. When ruleProps is null the previous map is returned
		// unchanged, which is null if nothing was ever built.
		if( ruleProps != null ){
			inputParameters = new HashMap<String, String>();
			Iterator<JCoProcessingRuleProps> iterator = this.ruleProps.iterator();
			while( iterator.hasNext() ){
				JCoProcessingRuleProps rulePropsObject = iterator.next();
				// For the input parameters of the transaction.
				if( JCoConstants.TRX_INPUT_PARAM == rulePropsObject.getPropType() ){
					inputParameters.put(rulePropsObject.getPropName(), rulePropsObject.getPropValue());
				}
			}
		}		
		return inputParameters;
	}
	
	/**
	 * Returns the output parameters corresponding to the transaction.
	 * @return Map<String, String>
	 */
	public Map<String, String> getOutputParameters(){
		// This follows the same rebuild rule as getInputParameters, filtered on TRX_OUTPUT_PARAM.
		// A null ruleProps returns the last built map, or null.
		if( ruleProps != null ){
			outputParameters = new HashMap<String, String>();
			Iterator<JCoProcessingRuleProps> iterator = this.ruleProps.iterator();
			while( iterator.hasNext() ){
				JCoProcessingRuleProps rulePropsObject = iterator.next();
				// For the output parameters of the transaction.
				if( JCoConstants.TRX_OUTPUT_PARAM == rulePropsObject.getPropType() ){
					outputParameters.put(rulePropsObject.getPropName(), rulePropsObject.getPropValue());
				}
			}
		}		
		return outputParameters;
	}
	
	/**
	 * Returns the name of the first output parameter whose value is JCOMESSAGE_RESPONSEXML, or
	 * null if none matches. HashMap iteration order is not defined, so with several matches the
	 * one picked is arbitrary.
	 */
	public String getOutputParam() 
	{
		String paramName=null;
		if(this.getOutputParameters()!=null)
		{
			// This iterates the field that was just refreshed by getOutputParameters() in the
			// condition above, so it must come after that call.
			for (Map.Entry<String, String> entry : this.outputParameters.entrySet()) 
			{
				if(JCoConstants.JCOMESSAGE_RESPONSEXML.equals(entry.getValue()))
				{
					paramName = entry.getKey();
					return paramName;
				}
			}
		}
		return paramName;
	}
	
	/**
	 * @return Returns the ruleProps.
	 */
	public List<JCoProcessingRuleProps> getRuleProps() {
		return ruleProps;
	}
	/**
	 * @param ruleProps The ruleProps to set.
	 */
	public void setRuleProps(List<JCoProcessingRuleProps> ruleProps) {
		this.ruleProps = ruleProps;
	}
	
	private String messageCategoryDescription = null;
	
	private long jcoServerId = 0;
	
	
	/**
	 * Constructor for JCoProcessingRules
	 */
	public JCoProcessingRules(long ruleId, int msgType, String msgName){
		this.ruleId = ruleId;
		this.messageType = msgType;
		this.messageName = msgName;
	}
	
	/**
	 * Constructor for JCoProcessingRules
	 */
	public JCoProcessingRules(String ruleName, int msgType, String msgName){
		this.ruleName = ruleName;
		this.messageType = msgType;
		this.messageName = msgName;
	}

	
	/**
	 * Constructor for JCoProcessingRules
	 */
	public JCoProcessingRules(long ruleId, String jcoServerName, int msgType, String msgName){
		this.ruleId = ruleId;
		this.jcoServerName = jcoServerName;
		this.messageType = msgType;
		this.messageName = msgName;
	}
	
	/**
	 * Constructor for JCoProcessingRules
	 */
	public JCoProcessingRules(String ruleName){
		this.ruleName = ruleName;
	}

	/**
	 * @return Returns the messageCategory.
	 */
	public String getMessageCategory() {
		return messageCategory;
	}
	
	/**
	 * @return Returns the messageName.
	 */
	public String getMessageName() {
		return messageName;
	}
	/**
	 * @return Returns the messageType.
	 */
	public int getMessageType() {
		return messageType;
	}
	/**
	 * @return Returns the ruleId.
	 */
	public long getRuleId() {
		return ruleId;
	}
	/**
	 * @return Returns the transaction.
	 */
	public String getTransaction() {
		return transaction;
	}
	
	/**
	 * @return Returns the persistence.
	 */
	public String getPersistence() {
		return persistence;
	}
	
	/**
	 * @return Returns the loglevel.
	 */
	public String getLogLevel() {
		return loglevel;
	}
	
	/**
	 * @param messageCategory The messageCategory to set.
	 */
	public void setMessageCategory(String messageCategory) {
		this.messageCategory = messageCategory;
	}
	/**
	 * @param messageName The messageName to set.
	 */
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}
	/**
	 * @param messageType The messageType to set.
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	/**
	 * @param ruleId The ruleId to set.
	 */
	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}
	/**
	 * @param transaction The transaction to set.
	 */
	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}
	
	/**
	 * @param persistence The persistence to set.
	 */
	public void setPersistence(String persistence) {
		this.persistence = persistence;
	}
	
	/**
	 * @param loglevel The loglevel to set.
	 */
	public void setLogLevel(String loglevel) {
		this.loglevel = loglevel;
	}

	/**
	 * @return Returns the messageCategoryDescription.
	 */
	public String getMessageCategoryDescription() {
		return messageCategoryDescription;
	}
	
    /**
     * @param messageCategoryDescription The messageCategoryDescription to set.
     */
	public void setMessageCategoryDescription(String messageCategoryDescription) {
		this.messageCategoryDescription = messageCategoryDescription;
	}

	/**
	 * @return Returns the jcoServerName.
	 */
	public String getJcoServerName() {
		return jcoServerName;
	}

	/**
	 * @return Returns the ruleName.
	 */
	public String getRuleName() {
		return ruleName;
	}


	/**
	 * @param jcoServerName The jcoServerName to set.
	 */
	public void setJcoServerName(String jcoServerName) {
		this.jcoServerName = jcoServerName;
	}
	
	/**
	 * @param ruleName The ruleName to set.
	 */
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	
	/**
     * Method to check for non-empty category.
     */
	public boolean hasCategory() {
		// The category counts as present only when it is neither null nor empty.
		if(!StringUtil.isNullOrEmpty( getMessageCategory() )) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the description.
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return id of the jcoserver
	 */
	public long getJcoServerId() {
		return jcoServerId;
	}

	/**
	 * @param jcoServerId id of the jcoserver
	 */
	public void setJcoServerId(long jcoServerId) {
		this.jcoServerId = jcoServerId;
	}
}
