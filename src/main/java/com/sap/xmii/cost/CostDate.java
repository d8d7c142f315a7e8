package com.sap.xmii.cost;

import java.util.List;

/**
 * A date range of a cost category pattern (a row of XMII_COST_DATE) with its hourly price rules.
 * The dates are kept as text in the form yyyyMMdd.
 */
public class CostDate {

	private long id;
	/** the id of the cost category pattern */
	private long catId;
	private String fromDate;
	private String toDate;
	private List<CostRule> costRuleList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCatId() {
		return catId;
	}

	public void setCatId(long catId) {
		this.catId = catId;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public List<CostRule> getCostRuleList() {
		return costRuleList;
	}

	public void setCostRuleList(List<CostRule> costRuleList) {
		this.costRuleList = costRuleList;
	}
}
