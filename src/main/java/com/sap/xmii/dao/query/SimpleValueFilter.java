/*
 * Decides whether one attribute value passes a single criterion. matchesCriterion picks a
 * comparison from the runtime types of the stored filter value and the candidate. Numbers go to
 * compareNumbers, dates and calendars go there as millisecond counts, and strings go to a cached
 * wildcard evaluator. The operator steers only number, date and calendar comparisons; string
 * matching uses the evaluator's pattern syntax alone. Any other type pairing, including a null on
 * either side, falls back to equals, so a null filter value matches only a null attribute.
 */
package com.sap.xmii.dao.query;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * {@link Filter} which uses one primitive criterion
 * to filter the values. The criterion ({@link #setValue(Object)}) and
 * {@link Operator} determine what matches and what does not match with some
 * attribute value. 
 * Filter matching strategies depend on type of the m_value, which is used
 * as a filter value: {@link String}, {@link Number}, {@link Calendar},
 * {@link Date}. The <code>null</code> m_value means that attribute must be empty. 
 *
 */
public class SimpleValueFilter implements Filter {

	private static final long serialVersionUID = 5349757625422913806L;

	public enum Operator {
		EQUAL, // for all types of criterions
		/**
		 * LIKE has no case in compareNumbers, so using it with a number, date or calendar filter
		 * value throws IllegalArgumentException; string matching never reads the operator.
		 */
		LIKE,
		GREAT,
		GREAT_OR_EQUAL, 
		LESS,
		LESS_OR_EQUAL
	}

	private Object m_value;

	private Operator m_operator;
	
	/**
	 * Built lazily on the first string comparison and reused afterwards. Being transient, it is
	 * null after deserialization and is rebuilt on the next string match.
	 */
	private transient StringFilterEvaluator m_stringEvaluator;

	/** Creates filter with specified value and operator. */
	public SimpleValueFilter(Object value, Operator operator) {
		m_value = value;
		m_operator = operator;
	}

	/**
	 * Compares instants only, so two calendars in different time zones with the same millisecond
	 * count are EQUAL. matchesCriterion calls this only with two Calendar instances, so the null
	 * branch is not reached from there.
	 */
	private boolean compareCalendars(Calendar filterValue, Calendar value) {
		if (value == null) {
			return filterValue == null;
		}
		return compareNumbers(filterValue.getTimeInMillis(), value.getTimeInMillis());
	}

	private boolean compareDates(Date filterValue, Date value) {		
		if (value == null) {
			return filterValue == null;
		}
		// getTime() autoboxes to Long, so the Long branch of compareNumbers applies and EQUAL
		// needs identical milliseconds.
		return compareNumbers(filterValue.getTime(), value.getTime());
	}

	private boolean compareStrings(String filterValue, String value) {
		if (m_stringEvaluator == null) {
			// Created case-sensitive with the default locale on the first call. Later calls reuse
			// it even if filterValue differs, which is why setValue clears the cache.
			m_stringEvaluator = new StringFilterEvaluator(filterValue, false, Locale.getDefault());
		}
		return m_stringEvaluator.matches(value);
	}

	/**
	 * For ordering operators the candidate is converted to the filter value's type before
	 * comparing. For example, filter Integer 10 with GREAT and candidate Double 10.5 gives 10 >
	 * 10, which is false. Filter values that are not Integer, Long, Byte, Double or Float, such as
	 * Short or BigDecimal, throw IllegalArgumentException for these operators.
	 */
	private boolean compareNumbers(Number filterValue, Number value) {
		if (value == null) {
			return filterValue == null;
		}
		switch (m_operator) {
		// Number.equals is type-sensitive: Integer 5 and Long 5 are not equal.
		case EQUAL: return value.equals(filterValue);
		case GREAT:
			if (filterValue instanceof Integer || int.class.isAssignableFrom(filterValue.getClass())) {
				return value.intValue() > filterValue.intValue();
			} else if (filterValue instanceof Long || long.class.isAssignableFrom(filterValue.getClass())) {
				return value.longValue() > filterValue.longValue();
			} else if (filterValue instanceof Byte || byte.class.isAssignableFrom(filterValue.getClass())) {
				return value.byteValue() > filterValue.byteValue();
			} else if (filterValue instanceof Double || double.class.isAssignableFrom(filterValue.getClass())) {
				return value.doubleValue() > filterValue.doubleValue();
			} else if (filterValue instanceof Float || float.class.isAssignableFrom(filterValue.getClass())) {
				return value.floatValue() > filterValue.floatValue();
			}
			throw new IllegalArgumentException("Unsupported type: " + filterValue.getClass().toString());
		case GREAT_OR_EQUAL:
			if (filterValue instanceof Integer || int.class.isAssignableFrom(filterValue.getClass())) {
				return value.intValue() >= filterValue.intValue();
			} else if (filterValue instanceof Long || long.class.isAssignableFrom(filterValue.getClass())) {
				return value.longValue() >= filterValue.longValue();
			} else if (filterValue instanceof Byte || byte.class.isAssignableFrom(filterValue.getClass())) {
				return value.byteValue() >= filterValue.byteValue();
			} else if (filterValue instanceof Double || double.class.isAssignableFrom(filterValue.getClass())) {
				return value.doubleValue() >= filterValue.doubleValue();
			} else if (filterValue instanceof Float || float.class.isAssignableFrom(filterValue.getClass())) {
				return value.floatValue() >= filterValue.floatValue();
			}
			throw new IllegalArgumentException("Unsupported type: " + filterValue.getClass().toString());
		case LESS:
			if (filterValue instanceof Integer || int.class.isAssignableFrom(filterValue.getClass())) {
				return value.intValue() < filterValue.intValue();
			} else if (filterValue instanceof Long || long.class.isAssignableFrom(filterValue.getClass())) {
				return value.longValue() < filterValue.longValue();
			} else if (filterValue instanceof Byte || byte.class.isAssignableFrom(filterValue.getClass())) {
				return value.byteValue() < filterValue.byteValue();
			} else if (filterValue instanceof Double || double.class.isAssignableFrom(filterValue.getClass())) {
				return value.doubleValue() < filterValue.doubleValue();
			} else if (filterValue instanceof Float || float.class.isAssignableFrom(filterValue.getClass())) {
				return value.floatValue() < filterValue.floatValue();
			}
			throw new IllegalArgumentException("Unsupported type: " + filterValue.getClass().toString());
		case LESS_OR_EQUAL:
			if (filterValue instanceof Integer || int.class.isAssignableFrom(filterValue.getClass())) {
				return value.intValue() <= filterValue.intValue();
			} else if (filterValue instanceof Long || long.class.isAssignableFrom(filterValue.getClass())) {
				return value.longValue() <= filterValue.longValue();
			} else if (filterValue instanceof Byte || byte.class.isAssignableFrom(filterValue.getClass())) {
				return value.byteValue() <= filterValue.byteValue();
			} else if (filterValue instanceof Double || double.class.isAssignableFrom(filterValue.getClass())) {
				return value.doubleValue() <= filterValue.doubleValue();
			} else if (filterValue instanceof Float || float.class.isAssignableFrom(filterValue.getClass())) {
				return value.floatValue() <= filterValue.floatValue();
			}
			throw new IllegalArgumentException("Unsupported type: " + filterValue.getClass().toString());
		default: throw new IllegalArgumentException("Unsupported operator: " + m_operator);
		}
	}

	/** @return filter value */
	public Object getValue() {
		return m_value;
	}

	/** Sets the filter value. */
	public void setValue(Object value) {
		m_value = value;
		// the cached evaluator was built from the previous value
		m_stringEvaluator = null;
	}

	/** @return operator */
	public Operator getOperator() {
		return m_operator;
	}

	/** Sets the operator. */
	public void setOperator(Operator operator) {
		// Leaves the cached string evaluator in place, since string matching never reads the
		// operator.
		m_operator = operator;
	}

	@Override
	public boolean matchesCriterion(Object value) {
		// Both sides must belong to the same type family. An Integer filter against a String
		// attribute skips every branch and ends in equals, which returns false.
		if (m_value instanceof Number && value instanceof Number) {
			return compareNumbers((Number) m_value, (Number) value);
		} else if (m_value instanceof String && value instanceof String) {
			return compareStrings((String) m_value, (String) value);
		} else if (m_value instanceof Date && value instanceof Date) {
			return compareDates((Date) m_value, (Date) value);
		} else if (m_value instanceof Calendar && value instanceof Calendar) {
			return compareCalendars((Calendar) m_value, (Calendar) value);
		}
		// Handles nulls and unpaired types: null matches only null, and otherwise plain equals
		// decides, whatever the operator.
		return value == null ? m_value == null : value.equals(m_value);
	}

	@Override
	public void accept(ObjectQueryVisitor<? extends Serializable> visitor) {
		// Double dispatch: the visitor receives this concrete filter type.
		visitor.visit(this);
	}
}
