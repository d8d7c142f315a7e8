/*
 * Maps one cleanup rule row of XMII_JCOMSGCLEANUP to a JPA entity, and also pulls in the owning
 * server's NAME from XMII_JCOSERVER through a secondary-table join that matches that table's ID to
 * this row's JCOSERVERID. Callers build a rule with one of the constructors, then read or change
 * it through plain getters and setters, none of which hold logic or check their input.
 */
package com.sap.xmii.databuffer.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;

@Entity
@Table(name="XMII_JCOMSGCLEANUP")
@SecondaryTable(name="XMII_JCOSERVER", pkJoinColumns=@PrimaryKeyJoinColumn(name="ID", referencedColumnName="JCOSERVERID"))
public class JCoCleanupRules  implements Serializable{

	/**
	 * Fixed so that a rule serialized before a compatible recompile can still be read afterwards.
	 */
	private static final long serialVersionUID = 3654797784233349522L;

	/**
	 * Primary key from the ID column, with no generator declared, so the caller must supply it
	 * through the single-argument constructor or setCleanupRuleID.
	 */
	@Id
	@Column(name="ID")
	private long cleanupRuleID;
	
	/**
	 * Maps NAME of the rule table; jcoServerName below also maps a NAME column, but of
	 * XMII_JCOSERVER, and only its table attribute tells the two apart.
	 */
	@Column(name="NAME")
	private String ruleName;
	
	@Column(name="DESCRIPTION")
	private String ruleDescription;
	
	@Column(name="MESSAGETYPE")
	private int messageType;

	@Column(name="MESSAGENAME")
	private String messageName;

	@Column(name="OLDERBY")
	private long olderBy;
	
	@Column(name="STATUS")
	private int processingStatus;
	
	/**
	 * Stored as a string column, not a boolean, and nothing in this class limits which values it
	 * may hold.
	 */
	@Column(name="ENABLED")
	private String enabled;
	
	@Column(name="RUNINTERVAL")
	private long runInterval;
	
	/**
	 * Holds the server key as a plain long, so no server object is loaded or cascaded through this
	 * field.
	 */
	@JoinColumn(name = "JCOSERVERID", table = "XMII_JCOSERVER", referencedColumnName = "ID")
	private long jcoServerID;
	
	/**
	 * Read from the XMII_JCOSERVER row joined on JCOSERVERID, so after loading it names the same
	 * server as jcoServerID.
	 */
	@Column(name = "NAME", table="XMII_JCOSERVER")
	private String jcoServerName;
	
	
	/**
	 * @param cleanupRuleID
	 */
	public JCoCleanupRules(long cleanupRuleID) {
		// Sets only the key, so every other field stays 0 or null.
		this.cleanupRuleID = cleanupRuleID;
	}
	
	/**
	 * @param jcoServerID
	 * @param messageType
	 * @param messageName
	 * @param olderBy
	 * @param processingStatus
	 * @param enabled
	 * @param runInterval
	 */
	public JCoCleanupRules(long jcoServerID, int messageType,
			String messageName, long olderBy, int processingStatus,
			String enabled, long runInterval) {
		// Leaves cleanupRuleID at 0 and ruleName, ruleDescription and jcoServerName null, because
		// this form names the server only by its ID.
		super();
		this.jcoServerID = jcoServerID;
		this.messageType = messageType;
		this.messageName = messageName;
		this.olderBy = olderBy;
		this.processingStatus = processingStatus;
		this.enabled = enabled;
		this.runInterval = runInterval;
	}
	
	/**
	 * @param jcoServerName
	 * @param messageType
	 * @param messageName
	 * @param olderBy
	 * @param processingStatus
	 * @param enabled
	 * @param runInterval
	 */
	public JCoCleanupRules(String jcoServerName, int messageType,
			String messageName, long olderBy, int processingStatus,
			String enabled, long runInterval) {
		// Same as the constructor above, but it names the server by name, so jcoServerID and
		// cleanupRuleID stay 0 and the rule name and description stay null.
		super();
		this.jcoServerName = jcoServerName;
		this.messageType = messageType;
		this.messageName = messageName;
		this.olderBy = olderBy;
		this.processingStatus = processingStatus;
		this.enabled = enabled;
		this.runInterval = runInterval;
	}
	
	/**
	 * JPA needs this no-argument constructor to create an instance before it fills the fields from
	 * a row.
	 */
	public JCoCleanupRules() {
		
	}

	/**
	 * @return the jcoServerID
	 */
	public long getJcoServerID() {
		return jcoServerID;
	}

	/**
	 * @return the messageName
	 */
	public String getMessageName() {
		return messageName;
	}

	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return messageType;
	}

	/**
	 * @return the olderBy
	 */
	public long getOlderBy() {
		return olderBy;
	}

	/**
	 * @return the processingStatus
	 */
	public int getProcessingStatus() {
		return processingStatus;
	}

	/**
	 * @param jcoServerID the jcoServerID to set
	 */
	public void setJcoServerID(long jcoServerID) {
		this.jcoServerID = jcoServerID;
	}

	/**
	 * @param messageName the messageName to set
	 */
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/**
	 * @param olderBy the olderBy to set
	 */
	public void setOlderBy(long olderBy) {
		this.olderBy = olderBy;
	}

	/**
	 * @param processingStatus the processingStatus to set
	 */
	public void setProcessingStatus(int processingStatus) {
		this.processingStatus = processingStatus;
	}

	public long getCleanupRuleID() {
		return cleanupRuleID;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setCleanupRuleID(long cleanupRuleID) {
		this.cleanupRuleID = cleanupRuleID;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getJcoServerName() {
		return jcoServerName;
	}

	/**
	 * Changing the name here leaves jcoServerID unchanged, so the caller must keep the two
	 * consistent.
	 */
	public void setJcoServerName(String servername) {
		this.jcoServerName = servername;
	}

	public long getRunInterval() {
		return runInterval;
	}

	public void setRunInterval(long runInterval) {
		this.runInterval = runInterval;
	}

	public String getRuleDescription() {
		return ruleDescription;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleDescription(String ruleDescription) {
		this.ruleDescription = ruleDescription;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

}
