/*
 * Caches a list of RuleInfo that expires one day after its last construction or getRuleList read;
 * setRuleList does not extend the lifetime.
 */
package com.sap.xmii.xacute.valuemapping.info;

import java.util.Date;
import java.util.List;

public class ValueMapInfo {

	private long expiration = 0;
	private List<RuleInfo> ruleList = null;

	public List<RuleInfo> getRuleList() {
		updateExpiration();
		return this.ruleList;
	}

	public void setRuleList(List<RuleInfo> ruleList) {
		this.ruleList = ruleList;
	}

	public ValueMapInfo(List<RuleInfo> ruleList) {
		this.ruleList = ruleList;
		this.updateExpiration();
	}

	private void updateExpiration() {
		Date now = new Date();
		// 86400000 ms equals 24 hours.
		expiration = now.getTime() + 86400000;
	}

	public boolean hasExpired() {
		// A remaining time of exactly zero counts as expired.
		if (this.timeToExpiration() > 0) {
			return false;
		}
		return true;
	}

	public long timeToExpiration() {
		long now = new Date().getTime();
		return expiration - now;
	}
}
