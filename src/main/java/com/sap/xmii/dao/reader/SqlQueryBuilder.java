package com.sap.xmii.dao.reader;

import com.sap.xmii.common.sql.Column;
import com.sap.xmii.common.sql.Function;
import com.sap.xmii.common.sql.Group;
import com.sap.xmii.common.sql.Matchable;
import com.sap.xmii.common.sql.Order;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.common.sql.Selectable;
import com.sap.xmii.common.sql.criteria.ScopeCriteria;
import com.sap.xmii.common.sql.criteria.SimpleMatch;
import com.sap.xmii.dao.query.AttributeFilter;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.query.ObjectQueryVisitor;
import com.sap.xmii.dao.query.ScopeFilter;
import com.sap.xmii.dao.query.SimpleValueFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Translates an object-oriented ObjectQuery into a SQL query.
 */
class SqlQueryBuilder<S extends Serializable> implements ObjectQueryVisitor<S> {

	/**
	 * The object whose attribute names are mapped to columns; filters on attributes it cannot map
	 * are ignored throughout.
	 */
	private final AnnotatedObject<S> m_object;
    private Query m_sqlQuery;
    // current column (attribute) that is being set.
    private Column m_column;
    // the stack of scopes.
    private Stack<ScopeCriteria> m_scopesStack = new Stack<>();
    private ScopeCriteria m_currentScope;
    // flag if *any* attribute filters are aggregated. If none, there is no group by at all.
    private boolean m_hasAttributeFilter;
    // list of all selectables created for select columns
    private Map<String, Selectable> m_selectables = new HashMap<String, Selectable>();

    /**
     * Expects the root object.
     * 
     * @param objQuery the query definition
     */
    public SqlQueryBuilder(AnnotatedObject<S> object, ObjectQuery<S> objQuery) {
        // The group-by decision must be made before accept() runs, because enterAttributeFilter
        // reads m_hasAttributeFilter while visiting.
        m_object = object;
        // determine whether we need a group by or not
        for (AttributeFilter filter : objQuery.getAttributeFilters()) {
        	if (filter.getAttributeFunction() != null) {
        		m_hasAttributeFilter = true;
        		break;
        	}
        }
        // Visiting happens inside the constructor, so the query is fully built once construction
        // returns; getQuery() needs no further call.
        objQuery.accept(this);
    }

    /**
     * Enter a simple scoped criterion and enters the translation into the
     * current scope criterion.
     * 
     * @param criterion the value filter to translate
     */
	public void visit (SimpleValueFilter criterion) {
		// Value filters outside any scope are dropped silently, for example when the attribute is
		// unmapped or has no nested filters.
		if (m_currentScope != null) {
			String operator = null;
			Object value = criterion.getValue();
			
			switch (criterion.getOperator()) {
			case EQUAL:
				operator = "=";
				break;
				
			case LIKE:
				// Only an exact String passes this test; a null value throws a
				// NullPointerException here instead of the IllegalArgumentException.
				if (value.getClass().isAssignableFrom(String.class)) {
					String val = (String) value;
					// An escaped "\*" only loses its backslash and stays a literal "*", so "a\*b"
					// gives "a*b". Otherwise every "*" becomes the SQL wildcard, so "ab*" gives
					// "ab%". The two are never mixed in one value.
					if (val.contains("\\*"))
						val = val.replace("\\*", "*");
					else if (val.contains("*"))
						val = val.replace('*', '%');
					operator = "LIKE";
					value = val;
				}
				else
					throw new IllegalArgumentException("'LIKE' can only be used with String values, column=" + m_column.getName());
				break;
				
			case GREAT:
				operator = ">";
				break;
				
			case GREAT_OR_EQUAL:
				operator = ">=";
				break;
				
			case LESS:
				operator = "<";
				break;
				
			case LESS_OR_EQUAL:
				operator = "<=";
				break;

			default:
				throw new IllegalArgumentException("Unsupported operator: " + criterion.getOperator());
			}
			
			// The stapeless variant drops the outer characters SimpleMatch prints, so the match
			// sits directly inside the enclosing scope's text.
			StapelessSimpleMatch match = new StapelessSimpleMatch (
					m_column, operator, new Parameter<Object>(value));
			m_currentScope.addCriteria (match);
		}
	}

	/**
	 * Enters the order-by-translation.
	 * 
	 * @param sortCriterion the sort direction for the current column
	 */
	public void visit (AttributeFilter.SortDirection sortCriterion) {
		// Sorting applies only to the column set by the last enterAttributeFilter; an unmapped
		// attribute leaves it null and the sort is skipped.
		if (m_column != null) {
			Order.Direction direction = 
				sortCriterion == AttributeFilter.SortDirection.ASCENDING ? Order.Direction.ASC : Order.Direction.DESC;
			m_sqlQuery.addOrder(new Order(m_column, direction));
		}
	}

	/**
	 * Sets m_column for every later callback of this filter. Plain columns are also grouped when
	 * any filter uses a function, so aggregate and non-aggregate selects can be mixed.
	 */
	public void enterAttributeFilter(AttributeFilter filter) {
		// TODO: see if *all* attribute filters must be added here, as in the
		// case of expressions
		
		// select only attributes already mapped
		m_column = m_object.getColumn(filter.getAttributeName());
		if (m_column != null) {
			AttributeFilter.AttributeFunction fct = filter.getAttributeFunction();
			if (fct == null) {
				m_sqlQuery.addColumn(m_column);
				if (m_hasAttributeFilter) {
					m_sqlQuery.addGroupBy(new Group(m_column));
				}
				m_selectables.put(filter.getAttributeName(), m_column);
			}
			else {
				Function function = new Function(fct.name(), filter.getAttributeName(), new Object[] { m_column });
				m_sqlQuery.addFunction(function);
				// presume only one attribute-function per selectable
				m_selectables.put(filter.getAttributeName(), function);
			}
			
			// if there is a nested term or attribute filter create
			// a new scope and enter it as the current
			if (filter.getFilters().size() > 0) {
				// The top-level scope of an attribute has no brackets; only nested scopes from
				// enterScope get them.
				m_currentScope = createScope (filter, false);
				m_sqlQuery.addCriteria (m_currentScope);
			}
		}
	}

	/**
	 * Must run before any other callback, since all others write into m_sqlQuery.
	 */
	public void enterQuery(ObjectQuery<S> objectQuery) {
		// create the query object to be sent to SQL builder
		m_sqlQuery = new Query();
	}

	/**
	 * Enters a scope criterion.
	 */
	public void enterScope (ScopeFilter scopeCriterion) {
		// Nesting assumes a current scope already exists, which enterAttributeFilter creates only
		// when the filter has nested filters.
		if (m_column != null) {
			ScopeCriteria oldScope = m_currentScope;
			// keep hold of current scope and set up the new one
			m_scopesStack.push(m_currentScope);
			m_currentScope = createScope(scopeCriterion, true);
			// add new scope to the current one
			oldScope.addCriteria (m_currentScope);
		}
	}

	/**
	 * Leaves the attribute filter and clears the current scope.
	 */
	public void exitAttributeFilter (AttributeFilter filter) {
		// Clearing the scope keeps value filters of the next attribute from going into this
		// attribute's criteria.
		if (m_column != null) {
			// we are back at the original scope
			m_currentScope = null;
		}
	}

	/**
	 * Joins are added last, after all columns and criteria of the visit are in place.
	 */
	public void exitQuery(ObjectQuery<S> objectQuery) {
		// add an equi-join for each pair of joined columns
		for (Column[] columns : m_object.getJoinedColumns()) {
			m_sqlQuery.addEquiJoin(columns[0], columns[1]);
		}
	}

	/**
	 * Does the actions needed for an exit scope.
	 */
	public void exitScope (ScopeFilter scopeCriterion) {
		// Pops only under the same condition enterScope pushed, so the stack stays balanced per
		// mapped attribute.
		if (m_column != null) {
			m_currentScope = m_scopesStack.pop();
		}
	}

	/**
	 * Orders by an association's column directly, independent of the current attribute column;
	 * unmapped names are ignored.
	 */
	public void visit(String associationName, AttributeFilter.SortDirection direction) {
		Column column = m_object.getColumn(associationName);
		if (column != null) {
    		m_sqlQuery.addOrder(
    			new Order (column, direction == AttributeFilter.SortDirection.ASCENDING ? 
    					Order.Direction.ASC : Order.Direction.DESC));
		}
	}

	/**
	 * Creates a new scope criterion.
	 * 
	 * @param queryCriterion the scope criterion to use for new scopes
	 * @param hasBrackets whether the new scope has brackets.
	 * @return the new scope
	 */
	private ScopeCriteria createScope(ScopeFilter queryCriterion, boolean hasBrackets) {
		// Any operand other than AND is treated as OR.
		String operand = queryCriterion.getOperand() == ScopeFilter.Operand.AND ? "AND" : "OR";
		return new ScopeCriteria (operand, hasBrackets);
	}

	/**
	 * @return Returns the built SQL query.
	 */
	public Query getQuery () {
		return m_sqlQuery;
	}

	/**
	 * A simple match that is printed without its enclosing first and last character.
	 */
	private static class StapelessSimpleMatch extends SimpleMatch {
		public StapelessSimpleMatch(Matchable left, String operator, Matchable right) {
			super(left, operator, right);
		}
		public String toString() {
			String res = super.toString();
			// Strips exactly one character at each end; the result must be at least two characters
			// long.
			return res.substring(1, res.length()-1);
		}
	}
	
	/**
	 * Keys are attribute names; a later filter on the same attribute replaces the earlier
	 * selectable.
	 */
	public Map<String, Selectable> getSelectables() {
		return m_selectables;
	}
}
