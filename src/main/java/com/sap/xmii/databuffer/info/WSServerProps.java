package com.sap.xmii.databuffer.info;

import java.io.Serializable;

/**
 * Class file for storing properties of a WS Server.
 */
public class WSServerProps implements Serializable {
	
	private String schemaPath;
	private String messageNameXPath;
	private String messageUIDXPath;
	
	/**
	 * This constructor leaves both XPath fields null.
	 */
	public WSServerProps(String schemaPath){
		this.schemaPath = schemaPath;
	}
	
	public WSServerProps(String schemaPath, String msgNameXPath, String msgUIDXPath){
		this.schemaPath = schemaPath;
		this.messageNameXPath = msgNameXPath;
		this.messageUIDXPath = msgUIDXPath;
	}
		
	/**
	 * Returns the schemaPath.
	 * @return String
	 */
	public String getSchemaPath() {
		return schemaPath;
	}

	/**
	 * Sets the schemaPath.
	 * @param schemaPath The schemaPath to set
	 */
	public void setSchemaPath(String schemaPath) {
		this.schemaPath = schemaPath;
	}

	/**
	 * Returns the messageNameXPath.
	 * @return String
	 */
	public String getMessageNameXPath() {
		return messageNameXPath;
	}

	/**
	 * Sets the messageNameXPath.
	 * @param messageNameXPath The messageNameXPath to set
	 */
	public void setMessageNameXPath(String messageNameXPath) {
		this.messageNameXPath = messageNameXPath;
	}

	/**
	 * Returns the messageUIDXPath.
	 * @return String
	 */
	public String getMessageUIDXPath() {
		return messageUIDXPath;
	}

	/**
	 * Sets the messageUIDXPath.
	 * @param messageUIDXPath The messageUIDXPath to set
	 */
	public void setMessageUIDXPath(String messageUIDXPath) {
		this.messageUIDXPath = messageUIDXPath;
	}
	
	@Override
	public String toString(){
		// Fields that are null print as "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("WSServerProps ");
		buffer.append("[schemaPath=").append(this.schemaPath);
		buffer.append(",messageNameXPath=").append(this.messageNameXPath);
		buffer.append(",messageUIDXPath=").append(this.messageUIDXPath);
		buffer.append("]");
		
		return buffer.toString();
	}
}
