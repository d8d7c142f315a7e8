/*
 * Joins two criteria into a parenthesised SQL conjunction, rendered as (left AND right).
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;

public class AND extends SimpleMatch<Matchable, Matchable> {

	public AND(Criteria left, Criteria right) {
		super(left, "AND", right);
	}
}
