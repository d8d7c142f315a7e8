package com.sap.xmii.cost;

import java.math.BigDecimal;

/**
 * Cost details
 */
public class CostDet {

	/**
	 * Plain holder with no validation; every field starts at 0 or null until a setter runs, so an
	 * unset id reads as 0.
	 */
	private long id;
	private long categoryId;
	private String categoryName;
	private String uom;
	private long hourId;
	/**
	 * Kept as BigDecimal so prices keep their exact decimal scale; it stays null until setPrice is
	 * called.
	 */
	private BigDecimal price;
	private long costId;
	private long dateId;
	
	/**
	 * rule name
	 */
	private String ruleName;
	
	/**
	 * The field name starts upper-case, so the setter assigns it without "this." and the accessors
	 * are named getEUOM and setEUOM.
	 */
	private String EUOM;
	
	/**
	 * cost category Id
	 */
	private long costCatId;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public long getHourId() {
		return hourId;
	}

	public void setHourId(long hourId) {
		this.hourId = hourId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * @return the costId
	 */
	public long getCostId() {
		return costId;
	}

	/**
	 * @param costId the costId to set
	 */
	public void setCostId(long costId) {
		this.costId = costId;
	}

	public long getDateId() {
		return dateId;
	}

	public void setDateId(long dateId) {
		this.dateId = dateId;
	}

	/**
	 * @return the ruleName
	 */
	public String getRuleName() {
		return ruleName;
	}

	/**
	 * @param ruleName the ruleName to set
	 */
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * @return the eUOM
	 */
	public String getEUOM() {
		return EUOM;
	}

	/**
	 * @param eUOM the eUOM to set
	 */
	public void setEUOM(String eUOM) {
		EUOM = eUOM;
	}

	/**
	 * @return the costCatId
	 */
	public long getCostCatId() {
		return costCatId;
	}

	/**
	 * @param costCatId the costCatId to set
	 */
	public void setCostCatId(long costCatId) {
		this.costCatId = costCatId;
	}
	
	
}
