package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;
import java.util.List;

/**
 * Criteria of a tag group search. A criterion left null or empty, or set to "*", does not filter;
 * text criteria may use "*" as a wildcard.
 */
public class GroupSearchFilter {
	private String groupName;
	private String namespace;
	private String description;
	private String searchKeyword;
	/** Name of the category (group type). */
	private String categoryLevel;
	/** Names of property sets the group must have. */
	private List<String> propertySets;
	/** Names of properties the group must have. */
	private List<String> properties;
	private Timestamp createdSince;
	private Timestamp lastChangedSince;
	private String approvedBy;
	private Timestamp approvedOn;
	private String appliedBy;
	private Timestamp appliedOn;
	/** Restricts the search to the groups of this change list when above 0. */
	private long changeListId = -1;
	/** Language in which descriptions are matched against their translations. */
	private String userLocale;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public String getCategoryLevel() {
		return categoryLevel;
	}

	public List<String> getPropertySets() {
		return propertySets;
	}

	public List<String> getProperties() {
		return properties;
	}

	public Timestamp getCreatedSince() {
		return createdSince;
	}

	public void setCreatedSince(Timestamp createdSince) {
		this.createdSince = createdSince;
	}

	public Timestamp getLastChangedSince() {
		return lastChangedSince;
	}

	public void setLastChangedSince(Timestamp lastChangedSince) {
		this.lastChangedSince = lastChangedSince;
	}

	public String getApprovedBy() {
		return approvedBy;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy = approvedBy;
	}

	public Timestamp getApprovedOn() {
		return approvedOn;
	}

	public void setApprovedOn(Timestamp approvedOn) {
		this.approvedOn = approvedOn;
	}

	public String getAppliedBy() {
		return appliedBy;
	}

	public void setAppliedBy(String appliedBy) {
		this.appliedBy = appliedBy;
	}

	public Timestamp getAppliedOn() {
		return appliedOn;
	}

	public void setAppliedOn(Timestamp appliedOn) {
		this.appliedOn = appliedOn;
	}

	public long getChangeListId() {
		return changeListId;
	}

	public String getUserLocale() {
		return userLocale;
	}
}
