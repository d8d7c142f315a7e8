package com.sap.xmii.dao.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the filters inside it with AND or OR. A scope without filters matches every value.
 */
public class ScopeFilter implements Filter {

	private static final long serialVersionUID = 1L;

	public enum Operand {
		AND,
		OR
	}

	private final Operand m_operand;
	private final List<Filter> m_filters = new ArrayList<Filter>();

	public ScopeFilter(Operand operand) {
		m_operand = operand;
	}

	public Operand getOperand() {
		return m_operand;
	}

	/** The filters of this scope; the list may be changed. */
	public List<Filter> getFilters() {
		return m_filters;
	}

	@Override
	public boolean matchesCriterion(Object value) {
		if (m_filters.isEmpty()) {
			return true;
		}
		for (Filter filter : m_filters) {
			boolean matches = filter.matchesCriterion(value);
			if (matches && m_operand == Operand.OR) {
				return true;
			}
			if (!matches && m_operand == Operand.AND) {
				return false;
			}
		}
		return m_operand == Operand.AND;
	}

	@Override
	public void accept(ObjectQueryVisitor<? extends Serializable> visitor) {
		visitor.enterScope(this);
		for (Filter filter : m_filters) {
			filter.accept(visitor);
		}
		visitor.exitScope(this);
	}
}
