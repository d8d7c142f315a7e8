package com.sap.xmii.databuffer.info;

import com.sap.xmii.databuffer.util.JCoConstants;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "XMII_JCOSERVER")
public class JCoServerInfo implements Serializable, Cloneable {

		@Column(name = "id")
		private long jcoServerId = 0;
		@Column(name = "name")
		private String jcoServerName = null;
		@Column(name = "enabled")
		private String enabled = null;
		@Column(name = "description")
		private String description = null;
		@Column(name = "sapServer")
		private String sapServerName = null;
		@Column(name = "sapClient")
		private String sapServerClient = null;
		@Column(name = "programID")
		private String programId = null;
		@Column(name = "serverType")
		private int serverType = 0;
		/**
		 * The message name defaults to the IDOC_NAME constant, not null.
		 */
		@Column(name = "messageName")
		private String messageName = JCoConstants.IDOC_NAME;
		@Column(name = "useLegacyFormat")
		private boolean useLegacyFormat = false;
		@Column(name = "direction")
		private String direction = null;
		@Column(name = "allowParaProcess")
		private boolean allowParallelProcessing = false;
		@Column(name = "noOfMessages")
		private int noOfMessages;
		private String createdBy = null;
		private String modifiedBy = null;
		private Timestamp created = null;
		private Timestamp modified = null;
		
		// Web service server properties.
		private Map<String, WSServerProps> wsServerProperties = null;
		
		/**
		 * The no-arg constructor starts with an empty name and the disabled flag "N". The other
		 * constructors leave any value they are given as it is.
		 */
		public JCoServerInfo(){
			jcoServerName = JCoConstants.BLANK;
			enabled = JCoConstants.JCOSERVER_ISNOTENABLED;
		} 
		/**
		 * Constructor.
		 * @param jcoServerName Name of the jCo server
		 * @param enabled Server is enabled or not
		 */
		public JCoServerInfo(String jcoServerName, String enabled){
			this.jcoServerName = jcoServerName;
			this.enabled = enabled;
		}
		/**
		 * @param jcoServerId jCo server id.
		 * @param jcoServerName Name of the jCo server
		 * @param enabled Server is enabled or not
		 */
		public JCoServerInfo(long jcoServerId,String jcoServerName, String enabled){
			this.jcoServerId = jcoServerId;
			this.jcoServerName = jcoServerName;
			this.enabled = enabled;
		}
		
		/**
		 * Method is used to get the description of the server.
		 * @return description of the JCoServer
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @param description description of the JCoServer
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * @return Returns the enabled.
		 */
		public boolean isEnabled() {
			// Only the exact string "Y" counts as enabled. Null, "N", lowercase "y" or anything
			// else gives false.
			return JCoConstants.JCOSERVER_ISENABLED.equals(enabled);
		}

		/**
		 * @return Returns the enabled.
		 */
		public String getEnabled() {
			return enabled;
		}

		/**
		 * @param enabled j co server status.
		 */
		public void setEnabled(String enabled) {
			this.enabled = enabled;
		}

		/**
		 * @return jco server id
		 */
		public long getJcoServerId() {
			return jcoServerId;
		}

		/**
		 * @param jcoServerId The id of the jco server.
		 */
		public void setJcoServerId(long jcoServerId) {
			this.jcoServerId = jcoServerId;
		}

		/**
		 * @return jco server name.
		 */
		public String getJcoServerName() {
			return jcoServerName;
		}
		
		/**
		 * @param jcoServerName jco server name.
		 */
		public void setJcoServerName(String jcoServerName) {
			this.jcoServerName = jcoServerName;
		}

		/**
		 * @return serverType like 1 for RFC , 2 for IDOC etc.
		 */
		public int getServerType() {
			return serverType;
		}
		
		/** 
		 * @param serverType Type of the server.
		 */
		public void setServerType(int serverType) {
			this.serverType = serverType;
		}
		
		/** 
		 * @return sapServerName - Name of the SAP Server.
		 */
		public String getSapServerName() {
			return sapServerName;
		}
		
		/** 
		 * @param sapServerName SAP server name.
		 */
		public void setSapServerName(String sapServerName) {
			this.sapServerName = sapServerName;
		}
		
		
		/** 
		 * @return sapServerClient - SAP server client.
		 */
		public String getSapServerClient() {
			return sapServerClient;
		}
		
		/**
		 * @param sapServerClient SAP server client.
		 */
		public void setSapServerClient(String sapServerClient) {
			this.sapServerClient = sapServerClient;
		}
		
		/** 
		 * @return programId - program id.
		 */
		public String getProgramId() {
			return programId;
		}
		
		/**
		 * @param programId program id.
		 */
		public void setProgramId(String programId) {
			this.programId = programId;
		}
		
		/**
		 * @return  created - timestamp of the record when it was created.
		 */
		public java.sql.Timestamp getCreated() {
			return created;
		}
		/** Sets the created timestamp.
		 * @param created created - timestamp of the record when it was created.
		 * 
		 */
		public void setCreated(Timestamp created) {
			this.created = created;
		}
		/**
		 * @return created - user who created this record.
		 */
		public String getCreatedBy() {
			return createdBy;
		}
		/**
		 * @param createdBy user name.
		 */
		public void setCreatedBy(String createdBy) {
			this.createdBy = createdBy;
		}
		/**
		 * @return modified - timestamp of the record when it was modified.
		 */
		public Timestamp getModified() {
			return modified;
		}
		/** Sets the modified timestamp.
		 * @param timestamp the modified timestamp
		 */
		public void setModified(Timestamp timestamp) {
			this.modified = timestamp;
		}
		/**
		 * @return  modified - user who modified this record.
		 */
		public String getModifiedBy() {
			return modifiedBy;
		}
		
		/**
		 * @param modifiedBy The modifiedBy to set.
		 */
		public void setModifiedBy(String modifiedBy) {
			this.modifiedBy = modifiedBy;
		}
		
		/**
		 * Method to return the web service server properties.
		 * @return Map<String, WSServerProps>
		 */
		public Map<String, WSServerProps> getWSServerProperties(){
			return wsServerProperties;
		}
		
		/**
		 * Set the webservice server properties.
		 * @param wsServerProperties
		 */
		public void setWSServerProperties(Map<String, WSServerProps> wsServerProperties){
			this.wsServerProperties = wsServerProperties;
		}
		
		/**
		 * @return messageName can be idoctype|idoctpen|wsmessagename.
		 */
		public String getMessageName(){
			return messageName;
		}
		
		/**
		 * @param messageName can be idoctype|idoctpen|wsmessagename.
		 */
		public void setMessageName(String messageName){
			this.messageName = messageName;
		}

		/**
		 * @return the useLegacyFormat
		 */
		public boolean getUseLegacyFormat() {
			return useLegacyFormat;
		}

		/**
		 * @param useLegacyFormat the useLegacyFormat to set
		 */
		public void setUseLegacyFormat(boolean useLegacyFormat) {
			this.useLegacyFormat = useLegacyFormat;
		}

		/**
		 * @return direction of the message
		 */
		public String getDirection() {
			return direction;
		}

		/**
		 * @param direction the direction to set
		 */
		public void setDirection(String direction) {
			this.direction = direction;
		}
		/**
		 * @return the allowParallelProcessing
		 */
		public boolean isAllowParallelProcessing() {
			return allowParallelProcessing;
		}
		/**
		 * 
		 * @param allowParallelProcessing the allowParallelProcessing to set
		 */
		public void setAllowParallelProcessing(boolean allowParallelProcessing) {
			this.allowParallelProcessing = allowParallelProcessing;
		}
		/**
		 * Returns the noOfMessages.
		 * @return int
		 */
		public int getNoOfMessages() {
			return noOfMessages;
		}

		/**
		 * Sets the noOfMessages.
		 * @param noOfMessages The noOfMessages to set
		 */
		public void setNoOfMessages(int noOfMessages) {
			this.noOfMessages = noOfMessages;
		}

		/**
		 * Returns the string representation of the object.
		 * @return String
		 */
		  @Override
		  public String toString(){
		  	 StringBuffer buf = new StringBuffer("JCOSERVERINFO ");
		  	 buf.append("[id=").append(this.jcoServerId);
		  	 buf.append(",name=").append(this.jcoServerName);
		  	 buf.append(",type=").append(this.serverType);
		  	 buf.append(",enabled=").append(this.enabled);
		  	 buf.append("]");
		  	 return buf.toString();
		  }
		  
		  /**
		   * Truncating the long id to an int means ids that differ only in their high 32 bits
		   * share a hash. This stays consistent with equals, which compares the full id.
		   */
		  @Override
		  public int hashCode(){
		  	 return (int)jcoServerId;
		  }
		  

		  /**
		   * Two infos with the same id are equal even if the name, type or enabled flag differ.
		   * Unsaved objects with the default id 0 all compare equal. A null argument gives false.
		   */
		  @Override
		  public boolean equals(Object obj){
		  	boolean isReallyEqual = false;
		  	if (obj instanceof JCoServerInfo){
		  		JCoServerInfo other = (JCoServerInfo)obj;
		  		if (other.getJcoServerId() == jcoServerId){
		  			isReallyEqual = true;
		  		}
		  	}
		  	return isReallyEqual;
		  }
		  /*
		  * @see java.lang.Object#clone()
		  */
		@Override
		public Object clone(){

			// super.clone() makes a shallow copy, so the clone shares the same wsServerProperties
			// map and Timestamp objects. Because the class implements Cloneable, the catch is not
			// expected to run.
			try{
				return super.clone();
			}catch(CloneNotSupportedException x){
				throw new RuntimeException(x);
			}
		}
	}
