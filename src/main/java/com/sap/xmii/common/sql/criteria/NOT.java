/*
 * Negates a criterion. The Empty left operand makes it render as "( NOT right)".
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Matchable;

public class NOT extends SimpleMatch<Matchable, Matchable> {
    public NOT(Criteria right) {
        super(new Empty(), "NOT", right);
    }
}
