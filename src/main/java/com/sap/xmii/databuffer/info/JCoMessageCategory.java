package com.sap.xmii.databuffer.info;

/**
 * A category of JCo messages (a row of XMII_JCOMSGCAT): its name, its type and the status a
 * message of the category is given.
 */
public class JCoMessageCategory {
	private String category;
	private int categoryType;
	private int status;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
