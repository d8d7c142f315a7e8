package com.sap.xmii.cost;

import java.math.BigDecimal;

/**
 * An hourly price rule of a date range (a row of XMII_COST_RULE): the price that holds from
 * fromHour up to (not including) toHour; a range that wraps past midnight has fromHour after toHour.
 */
public class CostRule {

	private long id;
	/** the id of the date range */
	private long dateId;
	private int fromHour;
	/** stored in the column LASTHOUR */
	private int toHour;
	private BigDecimal price;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDateId() {
		return dateId;
	}

	public void setDateId(long dateId) {
		this.dateId = dateId;
	}

	public int getFromHour() {
		return fromHour;
	}

	public void setFromHour(int fromHour) {
		this.fromHour = fromHour;
	}

	public int getToHour() {
		return toHour;
	}

	public void setToHour(int toHour) {
		this.toHour = toHour;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
