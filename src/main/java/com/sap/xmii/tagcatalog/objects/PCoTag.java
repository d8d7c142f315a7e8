package com.sap.xmii.tagcatalog.objects;

/**
 * Represents the Plant Connectivity Tag(from SL) Object
 */
public class PCoTag extends Tag {
	/**
	 * Starts null; the copy constructor does not set it.
	 */
	private String resolvedName = null;
	/**
	 * Default Constructor
	 */
	public PCoTag() {
		super();
	}

	/**
     * Constructor added to facilitate convertion from Tag to PCoTag
     * @param  tag the tag to copy
	 */
	public PCoTag(Tag tag) {
        super();
        setId(tag.getId());
        setTagGroupId( tag.getTagGroupId());
        setName(tag.getName());
        setTagOperation(tag.getTagOperation());
        setDescription(tag.getDescription());
        setTagProps(tag.getTagProps());
        setNamespace( tag.getNamespace());
        setServername(tag.getServername());
        setServerNameSpace( tag.getServerNameSpace());
        setChangeListObj(tag.getChangeListObj());
        setCustomPropertiesList(tag.getCustomPropertiesList());
        setTagAlias(tag.getTagAlias());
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
