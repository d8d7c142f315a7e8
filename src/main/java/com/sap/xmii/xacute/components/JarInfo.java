/*
 * JPA entity mapped to table XMII_CMPNTJAR that describes a component jar: its name, creator,
 * creation timestamp, deploy-component value, and a core flag taken from XMII_CMPNTLIST. A status
 * code, one of three int constants, starts as not deployed and has no explicit column annotation.
 * toString renders every field except the core flag.
 */
package com.sap.xmii.xacute.components;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name="XMII_CMPNTJAR")
public class JarInfo implements Serializable {
	private static final long serialVersionUID = 1114527324533426779L;

	/**
	 * Values for the status field; 0 (NOT_DEPLOYED) is also its initial value.
	 */
	public static final int NOT_DEPLOYED = 0;
	public static final int DEPLOYED = 1;
	public static final int DELETED = 2;

	/**
	 * Primary key; the join column ties this name to ASSEMBLYNAME in XMII_CMPNTLIST.
	 */
	@Id
	@JoinColumn(name = "Name",referencedColumnName="ASSEMBLYNAME",table="XMII_CMPNTLIST") 
	private String jarName;
	
	@Column(name = "CreatedBy")	
	private String createdBy;
	
	@Column(name = "Created")
	private Timestamp created;

	@Column(name = "DeployComponent")
	private String deployComponent = null;

    /**
     * This column comes from XMII_CMPNTLIST rather than the entity's own XMII_CMPNTJAR table, and
     * it holds a string, not a boolean.
     */
    @Column(name = "CORE", table="XMII_CMPNTLIST")
	private String isCore;
	
	private int status = NOT_DEPLOYED;

	public void setJarName(String name) {
		jarName = name;
	}

	public String getJarName() {
		return jarName;
	}
		
	public void setCreatedBy(String user) {
		createdBy = user;
	}

	public String getCreatedBy() {
		return createdBy;
	}
	
	public void setCreated(Timestamp time) {
		created = time;
		
	}
	
	public Timestamp getCreated() {
		return created;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}

	public void setDeployComponent(String deployComponent) {
		this.deployComponent = deployComponent;
	}

	public String getDeployComponent() {
		return deployComponent;
	}

	public void setIsCore(String isCore) {
		this.isCore = isCore;
	}

	public String getIsCore() {
		return isCore;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("JarInfo ");
		buffer.append("[name=").append(jarName);
		buffer.append(",createdBy=").append(createdBy);
		buffer.append(",createDate=").append(created);
		buffer.append(",status=").append(status);
		buffer.append(",deployComponent=").append(deployComponent);
		buffer.append("]");
		return buffer.toString();
	}
}
