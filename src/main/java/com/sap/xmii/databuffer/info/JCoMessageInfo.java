package com.sap.xmii.databuffer.info;

import java.io.Serializable;

/**
 * The class to map the JCO Message to its server and processing rule.
 */
public class JCoMessageInfo  implements Serializable{
	
	/**
	 * Server ID and name are held here, separate from the copies inside the message.
	 */
	private long serverId;
	private String serverName;
	/**
	 * Both references start null and may stay null; toString prints them as "null".
	 */
	private JCoMessage jcoMessage  = null;
	private JCoProcessingRules jcoProcessingRules  = null;
	
	/**
	 * @return Returns the serverId.
	 */
	public long getServerId() {
		return serverId;
	}
	/**
	 * @param id The serverId to set.
	 */
	public void setServerId(long id) {
		serverId = id;
	}
	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * @param name The serverName to set.
	 */
	public void setServerName(String name) {
		serverName = name;
	}
	/**
	 * @return Returns the JCoMessage.
	 */
	public JCoMessage getJcoMessage() {
		return jcoMessage;
	}
	/**
	 * @param jcoMessage The JCoMessage to set.
	 */
	public void setJcoMessage(JCoMessage jcoMessage) {
		this.jcoMessage = jcoMessage;
	}
	/**
	 * @return Returns the JCoProcessingRules.
	 */
	public JCoProcessingRules getJcoProcessingRules() {
		return jcoProcessingRules;
	}
	/**
	 * @param jcoProcessingRules The JCoProcessingRules to set.
	 */
	public void setJcoProcessingRules(JCoProcessingRules jcoProcessingRules) {
		this.jcoProcessingRules = jcoProcessingRules;
	}
	
	/**
	 * Debug friendly version of this object state
	 */ 
    public String toString() {
        // Embeds the message and rule toString output, so one call logs all three objects.
        StringBuffer buf = new StringBuffer("JCOMESSAGEINFO ");
        buf.append("[serverId=").append(this.serverId);
        buf.append(",serverName=").append(this.serverName);
        buf.append(",message=").append(this.jcoMessage);
        buf.append(",rule=").append(this.jcoProcessingRules);
        buf.append("]");
        return buf.toString();
    }
}
