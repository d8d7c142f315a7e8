package com.sap.xmii.tagcatalog.objects;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.tagcatalog.util.ETCObjectStatus;
import com.sap.xmii.tagcatalog.util.ETCOperations;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A group node of the plant information catalog, with its category, lock and change-list data,
 * properties, authorizations and, when a tree is built, its child groups and tags. Its status is
 * derived per user by getStatus.
 */
public class TagGroup extends PICObject {

	/** Id of the parent group; the root group has id 1. */
	private long parentId = -1;
	/** Id of the category (group type); -1 for none. */
	private long tagGroupTypeId = -1;
	private String tagGroupTypeName = null;
	private String tagGroupOperation = null;
	private String lockedBy = null;
	private ChangeList changeListObj = null;
	private boolean checkBoxEnabled = false;
	private String previousDesc = null;
	private boolean isCategorySynchronized = true;
	private String categoryIcon = null;
	private short mappingType = 0;
	private Map<String, String> translateMap;
	private List<CatalogObjectPropertySet> standardPropSetList = new ArrayList<CatalogObjectPropertySet>();
	private List<CatalogObjectProperty> customPropertiesList = new ArrayList<CatalogObjectProperty>();
	private List<TagGroupPropLog> logsList = new ArrayList<TagGroupPropLog>();
	private List<NodeAdmin> nodeAdmin = new ArrayList<NodeAdmin>();
	private List<TagGroupAuthorization> nodeAuthorization = new ArrayList<TagGroupAuthorization>();
	/** Child groups and tags, filled when a tree is built for import, export or browsing. */
	private Collection<Object> childrenCollection = null;

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * The namespace alone, the full path of the group.
	 */
	public String getNamespaceOnly() {
		return namespace;
	}

	public long getTagGroupTypeId() {
		return tagGroupTypeId;
	}

	public void setTagGroupTypeId(long tagGroupTypeId) {
		this.tagGroupTypeId = tagGroupTypeId;
	}

	public String getTagGroupTypeName() {
		return tagGroupTypeName;
	}

	public void setTagGroupTypeName(String tagGroupTypeName) {
		this.tagGroupTypeName = tagGroupTypeName;
	}

	public String getTagGroupOperation() {
		return tagGroupOperation;
	}

	public void setTagGroupOperation(String tagGroupOperation) {
		this.tagGroupOperation = tagGroupOperation;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public ChangeList getChangeListObj() {
		// Created on first use so that callers never see null; a new ChangeList has id -1.
		if (changeListObj == null) {
			changeListObj = new ChangeList();
		}
		return changeListObj;
	}

	public void setChangeListObj(ChangeList changeListObj) {
		this.changeListObj = changeListObj;
	}

	public void setCheckBoxEnabled(boolean checkBoxEnabled) {
		this.checkBoxEnabled = checkBoxEnabled;
	}

	public void setPreviousDesc(String previousDesc) {
		this.previousDesc = previousDesc;
	}

	public boolean isCategorySynchronized() {
		return isCategorySynchronized;
	}

	public void setCategorySynchronized(boolean isCategorySynchronized) {
		this.isCategorySynchronized = isCategorySynchronized;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	@Override
	public short getMappingType() {
		return mappingType;
	}

	@Override
	public void setMappingType(short mappingType) {
		this.mappingType = mappingType;
	}

	public Map<String, String> getTranslateMap() {
		return translateMap;
	}

	public void setTranslateMap(Map<String, String> translateMap) {
		this.translateMap = translateMap;
	}

	public List<CatalogObjectPropertySet> getStandardPropSetList() {
		return standardPropSetList;
	}

	public void setStandardPropSetList(List<CatalogObjectPropertySet> standardPropSetList) {
		this.standardPropSetList = standardPropSetList;
	}

	public List<CatalogObjectProperty> getCustomPropertiesList() {
		return customPropertiesList;
	}

	public void setCustomPropertiesList(List<CatalogObjectProperty> customPropertiesList) {
		this.customPropertiesList = customPropertiesList;
	}

	public List<TagGroupPropLog> getLogsList() {
		return logsList;
	}

	public void setLogsList(List<TagGroupPropLog> logsList) {
		this.logsList = logsList;
	}

	public List<NodeAdmin> getNodeAdmin() {
		return nodeAdmin;
	}

	public void setNodeAdmin(List<NodeAdmin> nodeAdmin) {
		this.nodeAdmin = nodeAdmin;
	}

	public List<TagGroupAuthorization> getNodeAuthorization() {
		return nodeAuthorization;
	}

	public void setNodeAuthorization(List<TagGroupAuthorization> nodeAuthorization) {
		this.nodeAuthorization = nodeAuthorization;
	}

	public Collection<Object> getChildrenCollection() {
		return childrenCollection;
	}

	public void setChildrenCollection(Collection<Object> childrenCollection) {
		this.childrenCollection = childrenCollection;
	}

	/**
	 * Adds a child group or tag to the children, creating the collection on first use.
	 */
	public void setChild(Object child) {
		if (childrenCollection == null) {
			childrenCollection = new ArrayList<Object>();
		}
		childrenCollection.add(child);
	}

	/**
	 * Gets the status of the group for the given user from its lock and the status of the change
	 * list it is in, as an ETCObjectStatus numeric value. A group locked by another user is
	 * LOCKED_FOR_EDITING; a group in no change list is OPEN.
	 */
	public int getStatus(String user) {
		if (!StringUtil.isNullOrEmpty(lockedBy) && !lockedBy.equals(user)) {
			return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();
		}
		if (getChangeListObj().getChangeListId() == -1) {
			return ETCObjectStatus.OPEN.getNumericalValue();
		}
		String changeListStatus = changeListObj.getStatus();
		if ("WAITING FOR APPROVAL".equals(changeListStatus)) {
			return ETCObjectStatus.LOCKED_FOR_APPROVAL.getNumericalValue();
		}
		if (tagGroupOperation == null || "CLOSED".equals(changeListStatus)
				|| "CHANGES APPLIED".equals(changeListStatus)) {
			return ETCObjectStatus.OPEN.getNumericalValue();
		}
		if ("APPROVED".equals(changeListStatus) || "REJECTED".equals(changeListStatus)) {
			return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();
		}
		if ("OPEN".equals(changeListStatus)) {
			if (tagGroupOperation.equals(ETCOperations.NEW.getValue())) {
				return ETCObjectStatus.MARKED_FOR_CREATE.getNumericalValue();
			} else if (tagGroupOperation.equals(ETCOperations.EDIT.getValue())) {
				return ETCObjectStatus.MARKED_FOR_EDIT.getNumericalValue();
			} else if (tagGroupOperation.equals(ETCOperations.DELETE.getValue())) {
				return ETCObjectStatus.MARKED_FOR_DELETE.getNumericalValue();
			}
		}
		// An unknown operation or change list status
		return ETCObjectStatus.INVALID.getNumericalValue();
	}

	/**
	 * Orders tag groups by name using the default locale's collator.
	 */
	public static Comparator<TagGroup> TAG_GROUP_NAME_COMPARATOR = new Comparator<TagGroup>() {

		@Override
		public int compare(TagGroup tagGroup, TagGroup nextTagGroup) {
			if (tagGroup == null || nextTagGroup == null) {
				return -1;
			}
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(tagGroup.getName(), nextTagGroup.getName());
		}
	};
}
