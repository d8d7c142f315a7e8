package com.sap.xmii.tagcatalog.objects;

/**
 * Represents the Plant Connectivity Group(from SL) Object
 */
public class PCoGroup extends TagGroup {
	/**
	 * Starts null; nothing copied from a TagGroup sets it.
	 */
	private String resolvedName = null;
	/**
	 * Default Constructor
	 */
	public PCoGroup() {
		super();
	}

	/**
	 * Constructor added to facilitate convertion from TagGroup to PCoGroup
	 * @param  tagGroup the tagGroup to copy
	 */
	public PCoGroup(TagGroup tagGroup) {
		super();
		setId(tagGroup.getId());
		setDescription(tagGroup.getDescription());
		setName(tagGroup.getName());
		setTagGroupOperation(tagGroup.getTagGroupOperation());
		setTagGroupTypeId(tagGroup.getTagGroupTypeId());
		setTagGroupTypeName(tagGroup.getTagGroupTypeName());
		setNamespace(tagGroup.getNamespace());
		setChangeListObj(tagGroup.getChangeListObj());
		setCustomPropertiesList(tagGroup.getCustomPropertiesList());
		setParentId(tagGroup.getParentId());
	}
	/**
	 * @return the resolvedName
	 */
	public String getResolvedName() {
		return this.resolvedName;
	}

	/**
	 * @param resolvedName the resolvedName to set
	 */
	public void setResolvedName(String resolvedName) {
		this.resolvedName = resolvedName;
	}
}
