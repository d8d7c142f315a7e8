package com.sap.xmii.dao.query;

import java.io.Serializable;

/**
 * A criterion on the value of an object attribute. It is either evaluated on a value in memory
 * or translated by a visitor, for example into SQL.
 */
public interface Filter extends Serializable {

	/** Whether the attribute value meets this criterion. */
	boolean matchesCriterion(Object value);

	/** Calls the visitor back for this filter and the filters inside it. */
	void accept(ObjectQueryVisitor<? extends Serializable> visitor);
}
