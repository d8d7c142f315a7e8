package com.sap.xmii.cost;

import java.util.List;

/**
 * A cost category pattern (a row of XMII_CAT_INFO): the prices of a tag category, in a unit of
 * measure and an energy unit of measure, over date ranges. The category name is filled in for
 * display only; it is not stored.
 */
public class CostCat {

	private long id;
	/** the pattern name */
	private String catPattern;
	/** the pattern name in upper case, for case-insensitive checks */
	private String catPatternUp;
	/** the tag category the pattern prices */
	private long categoryId;
	private String categoryName;
	/** the unit of measure */
	private String UOM;
	/** the energy unit of measure */
	private String EUOM;
	/** the date ranges with their hourly price rules */
	private List<CostDate> costDateList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCatPattern() {
		return catPattern;
	}

	public void setCatPattern(String catPattern) {
		this.catPattern = catPattern;
	}

	public String getCatPatternUp() {
		return catPatternUp;
	}

	public void setCatPatternUp(String catPatternUp) {
		this.catPatternUp = catPatternUp;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getUOM() {
		return UOM;
	}

	public void setUOM(String UOM) {
		this.UOM = UOM;
	}

	public String getEUOM() {
		return EUOM;
	}

	public void setEUOM(String EUOM) {
		this.EUOM = EUOM;
	}

	public List<CostDate> getCostDateList() {
		return costDateList;
	}

	public void setCostDateList(List<CostDate> costDateList) {
		this.costDateList = costDateList;
	}
}
