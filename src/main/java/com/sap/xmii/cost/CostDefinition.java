package com.sap.xmii.cost;

import java.util.List;

/**
 * A tariff (a row of XMII_COST_DEF) with the cost category patterns bound to it.
 */
public class CostDefinition {

	private long id;
	/** the tariff name */
	private String ruleName;
	/** the tariff name in upper case, for case-insensitive checks */
	private String ruleNameUp;
	private String description;
	/** the bindings of the tariff to cost category patterns */
	private List<TariffCatRelation> tcrList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleNameUp() {
		return ruleNameUp;
	}

	public void setRuleNameUp(String ruleNameUp) {
		this.ruleNameUp = ruleNameUp;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<TariffCatRelation> getTcrList() {
		return tcrList;
	}

	public void setTcrList(List<TariffCatRelation> tcrList) {
		this.tcrList = tcrList;
	}
}
