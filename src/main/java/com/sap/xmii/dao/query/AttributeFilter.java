package com.sap.xmii.dao.query;

import java.io.Serializable;

/**
 * Selects one attribute of the queried objects and filters, aggregates and sorts by it. The
 * filters inside it are joined by AND.
 */
public class AttributeFilter extends ScopeFilter {

	private static final long serialVersionUID = 1L;

	public enum SortDirection {
		ASCENDING,
		DESCENDING
	}

	/** Aggregate functions, named as in SQL. */
	public enum AttributeFunction {
		COUNT,
		MIN,
		MAX,
		SUM,
		AVG
	}

	private final String m_attributeName;
	private AttributeFunction m_function;
	private SortDirection m_sortDirection;

	public AttributeFilter(String attributeName) {
		super(Operand.AND);
		m_attributeName = attributeName;
	}

	public String getAttributeName() {
		return m_attributeName;
	}

	/** The aggregate function applied to the attribute, or null for the plain value. */
	public AttributeFunction getAttributeFunction() {
		return m_function;
	}

	/** The direction to sort by this attribute, or null not to sort by it. */
	public SortDirection getSortDirection() {
		return m_sortDirection;
	}

	/**
	 * Enters the attribute, visits its filters, then its sort direction if it has one.
	 */
	@Override
	public void accept(ObjectQueryVisitor<? extends Serializable> visitor) {
		visitor.enterAttributeFilter(this);
		for (Filter filter : getFilters()) {
			filter.accept(visitor);
		}
		if (m_sortDirection != null) {
			visitor.visit(m_sortDirection);
		}
		visitor.exitAttributeFilter(this);
	}
}
