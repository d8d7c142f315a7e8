/*
 * Joins two criteria into a parenthesised SQL disjunction, rendered as (left OR right).
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;

public class OR extends SimpleMatch<Matchable, Matchable>{

	public OR(Criteria left, Criteria right) {
		super(left, "OR", right);
	}
}
