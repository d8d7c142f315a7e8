/*
 * Carries a project's settings and metadata. The name is fixed at construction; the other values
 * are a description, a path id, hidden, system and monitoring flags, creation and modification
 * records, and DC, SC and component names. It also holds a sorted map of custom attributes and a
 * list of roles. Each creation or modification record is set as a time and user pair in one call.
 * A project counts as shared or deployed once it has either a DC name or a component name.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.localization.NamedObject;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ComparatorUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ProjectInfo implements NamedObject {	
	
    private String name = null;
    private String description = null;
    /**
     * Stays -1 until setPathId assigns a real id.
     */
    private long pathId = -1;
    private boolean hidden = false;
    private boolean system = false;
    /**
     * Monitoring is on by default; system and hidden are off.
     */
    private boolean monitoring = true;
    private String reference = null;
    private String createdBy = null;
    private String modifiedBy = null;
    private Timestamp created = null;
    private Timestamp modified = null;
    private String dcName = null;
	private String dcVendorName = null;
	private String scName = null;
	private String scVendorName = null;	
	private String componentName = null;
	/**
	 * Keys are kept in the order given by ComparatorUtils.keysComparator, which also decides
	 * whether two names count as the same key.
	 */
	private TreeMap<String,String> customAtt = new TreeMap<String,String>(ComparatorUtils.keysComparator);
	/**
	 * Starts as an empty list, so getRoles does not return null unless setRoles is given null.
	 */
	private List<String> roles = new ArrayList<String>();
	
	public ProjectInfo(String name)
	{
		this.name=name;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getPathId() {
		return pathId;
	}

	public void setPathId(long pathId) {
		this.pathId = pathId;
	}

	
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public boolean isMonitoring() {
		return monitoring;
	}

	public void setMonitoring(boolean monitoring) {
		this.monitoring = monitoring;
	}

	public Timestamp getCreated() {
		return created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * Setting the time and the user in one call keeps the two values in step. The same holds for
	 * setModified.
	 */
	public void setCreated(Timestamp time, String user) {
		this.created = time;
		this.createdBy=user;
	}

	public Timestamp getModified() {
		return modified;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModified(Timestamp time, String user) {
		this.modified = time;
		this.modifiedBy=user;
	}

	public String getDcName() {
		return dcName;
	}

	public void setDcName(String dcName) {
		this.dcName = dcName;
	}

	public String getDcVendorName() {
		return dcVendorName;
	}

	public void setDcVendorName(String dcVendorName) {
		this.dcVendorName = dcVendorName;
	}

	public String getScName() {
		return scName;
	}

	public void setScName(String scName) {
		this.scName = scName;
	}

	public String getScVendorName() {
		return scVendorName;
	}

	public void setScVendorName(String scVendorName) {
		this.scVendorName = scVendorName;
	}
	
	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * A name that is null or empty is ignored. Adding an existing name replaces its earlier value.
	 */
	public void addCustomAttributes(String name,String value)
	{
		if (!StringUtil.isNullOrEmpty(name))
		{
			if (StringUtil.isNull(value)) {
				// A null value is stored as an empty string, so addCustomAttributes("color", null)
				// maps "color" to "".
				customAtt.put(name, "");
			} else {
				customAtt.put(name,value);
			}
		}
	}
	
	/**
	 * Returns the map itself, so any changes the caller makes show up in this project.
	 */
	public TreeMap<String, String> getCustomAttributes()
	{
		return customAtt;
	}
	
	/**
	 * Custom attributes and roles are not part of the text.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("ProjectInfo ");
		buf.append("[name=").append(name);
		buf.append(",pathid=").append(pathId);
		buf.append(",desc=").append(description);
		buf.append(",ref=").append(reference);
		buf.append(",hidden=").append(hidden);
		buf.append(",system=").append(system);
		buf.append(",monitoring=").append(monitoring);
		buf.append(",dcName=").append(dcName);
		buf.append(",dcVendorName=").append(dcVendorName);		
		buf.append(",scName=").append(scName);
		buf.append(",scVendorName=").append(scVendorName);
		buf.append(",componentName=").append(componentName);
		buf.append(",created=").append(created);
		buf.append(",createdby=").append(createdBy);
		buf.append(",modified=").append(modified);
		buf.append(",modifiedby=").append(modifiedBy);
		buf.append("]");		
		return buf.toString();
	}

	/**
	 * @return the roles
	 */
	public List<String> getRoles() {
		return roles;
	}

	/**
	 * @param roles the roles to set
	 */
	public void setRoles(List<String> roles) {
		// Stores the caller's list without copying it, so later changes to that list show up here.
		this.roles = roles;
	}

	/**
	 * @return true if project is a shared or deployed project
	 */
	public boolean isSharedOrDeployed() {
		// For example, a project with only componentName set returns true, and one with neither
		// name set returns false.
		return (this.dcName != null || this.componentName != null);
	}
	
	
}
