package com.sap.xmii.tagcatalog.objects;

import com.sap.xmii.tagcatalog.util.ETCObjectType;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the Category object
 *
 */
public class Category {
	/** Id of the category */
	private long id = -1;
	/** Name of the the category */
	private String name;
	/** Created by */
	private String createdBy = null;
	/** Modified by */
	private String modifiedBy = null;
	/** Created on */
	private Timestamp createdOn = null;
	/** Modified on */
	private Timestamp modifiedOn = null;
	/** Object Type to which the category is associated */
	private ETCObjectType ETCObjectType;
	/** map of  translated name for this category in different languages */
	private Map<String, String> translateMap = new HashMap<String, String>();
	/** List of Property set for this category */
	private List<PropertySet> propertySets = new ArrayList<PropertySet>();
	/** Icon Path for this category */

	private String iconPath;

	/**
	 * Kept as a String flag rather than a boolean.
	 */
	private String isDiscrete;
	/**
	 * @return Returns the id.
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the createdBy.
	 */
	public String getCreatedBy() {
		return createdBy;
	}
	/**
	 * @param createdBy The createdBy to set.
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * @return Returns the modifiedBy.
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
	 * @return Returns the createdOn.
	 */
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	/**
	 * @param createdOn The createdOn to set.
	 */
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
	/**
	 * @return Returns the modifiedOn.
	 */
	public Timestamp getModifiedOn() {
		return modifiedOn;
	}
	/**
	 * @param modifiedOn The modifiedOn to set.
	 */
	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	/**
	 * @return "the translateMap.."
	 */
	public Map<String, String> getTranslateMap() {
		return translateMap;
	}
	/**
	 * @param translateMap "the translateMap to set"
	 */
	public void setTranslateMap(Map<String, String> translateMap) {
		this.translateMap = translateMap;
	}
	/**
	 * @param propertySets The propertySets to set.
	 */
	public void setPropertySets(List<PropertySet> propertySets) {
		this.propertySets = propertySets;
	}
	/**
	 * @return Returns the propertySets.
	 */
	public List<PropertySet> getPropertySets() {
		return propertySets;
	}
	/**
	 * Gets the ETC object type to which the Category is associated.
	 * @return The {@link ETCObjectType}
	 */
	public ETCObjectType getETCObjectType() {
		return ETCObjectType;
	}
	/**
	 * Sets the ETC object type to which the category is associated.
	 * @param objectType The {@link ETCObjectType} to set
	 */
	public void setETCObjectType(ETCObjectType objectType) {
		ETCObjectType = objectType;
	}
	/**
	 * @return Returns the iconPath.
	 */
	public String getIconPath() {
		return iconPath;
	}
	/**
	 * @param iconPath The iconPath to set.
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIsDiscrete() {
		return isDiscrete;
	}
	/**
	 * @param isDiscrete The isDiscrete to set.
	 */
	public void setIsDiscrete(String isDiscrete) {
		this.isDiscrete = isDiscrete;
	}

	/**
	 * Hash code shared by all instances, since equals matches on either id or name
	 */
	public int hashCode(){
		return Category.class.hashCode();
	}

	/**
	 * Compares two Category objects.
	 * Id and name are considered for comparison.
	 * @return boolean false if both id and name differ, true otherwise
	 */
	public boolean equals(Object obj) {
		Category category = null;
		if (!(obj instanceof Category)) {
			return false;
		} else {
			category = (Category)obj;
			if(this.id != category.id && !(this.name == null ? category.name == null : this.name.equals(category.name))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Comparator to compare two Category objects on Name
	 */
	public static Comparator<Category> CATEGORY_NAME_COMPARATOR = new Comparator<Category>() {
		/** @inheritDoc */
		public int compare(Category category, Category nextCategory) {
			if(category == null || nextCategory == null ) return -1;
			String name1 = category.getName();
			String name2 = nextCategory.getName();
			// A new Collator is fetched on every comparison and uses the default locale at that
			// moment.
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(name1,name2);

		}
	};

}
