/*
 * Groups any number of criteria under one operator string, rendering them as c1 OP c2 OP c3,
 * optionally wrapped in parentheses. Criteria are appended in order through addCriteria.
 * Rendering, table collection and parameter collection all visit them in that insertion order.
 */
package com.sap.xmii.common.sql.criteria;

import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScopeCriteria implements Criteria {

	private final List<Criteria> m_criteria = new ArrayList<Criteria>();
	private final String m_scopeOperand;
	private final boolean m_hasBrackets;

	public ScopeCriteria(String scopeOperand, boolean hasBrackets) {
		m_scopeOperand = scopeOperand;
		m_hasBrackets = hasBrackets;
	}

	public void addCriteria(Criteria criteria) {
		m_criteria.add(criteria);
	}

	@Override
	public void addParametersTo(Set<Parameter<Object>> parameters) {
		for(Criteria criteria : m_criteria) {
			criteria.addParametersTo(parameters);
		}
	}

	@Override
	public void addTablesTo(Set<Table> tables) {
		for(Criteria criteria : m_criteria) {
			criteria.addTablesTo(tables);
		}
	}

	public String getScopeOperand() {
		return m_scopeOperand;
	}

	@Override
	public String toString() {
		// With no criteria the result is an empty string, without brackets, so an empty scope adds
		// no text.
		if (m_criteria.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (m_hasBrackets) {
            sb.append('(');
        }
		for(Criteria criteria : m_criteria) {
			sb.append(criteria.toString()).append(' ').append(m_scopeOperand).append(' ');
		}
		if (m_criteria.size() > 0) {
            // Cuts the trailing " OP " separator, which is the operand length plus two spaces.
            // With operand AND and criteria a and b, "a AND b AND " loses five characters and
            // becomes "a AND b".
            sb.setLength(sb.length() - (m_scopeOperand.length() + 2));
        }
		if (m_hasBrackets) {
            sb.append(')');
        }
		return sb.toString();
	}

}
