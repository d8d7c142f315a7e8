package com.sap.xmii.dao.query;

import java.util.Locale;

/**
 * Class which allows to compare strings with wildcard pattern.  
 * The syntax of pattern is rather easy:<br/>
 * '*' - for any expession<br/>
 * '*was' - ends with 'was'<br/>
 * 'was*' - stats with 'was'<br/>
 * '*was*' - contains 'was'<br/>
 * 'was' - equals 'was'<br/>
 * '*' or 'null' - matches (is empty criterion)<br/>
 */
public class StringFilterEvaluator {
	
	public static final char WILD_CARD = '*';

	private static final byte TYPE_STATS_WITH = 0;
	private static final byte TYPE_ENDS_WITH = 1;
	private static final byte TYPE_CONTAINS = 2;
	private static final byte TYPE_EQUALS = 3;
	private static final byte TYPE_EMPTY = 4;
	
	private boolean m_ignoreCase;
	private String m_filterString;
	private Locale m_locale;
	private byte m_comparisonType;
	
	/**
	 * Creates filter with specified pattern and performs case-sensitive comparison
	 * with the current locale. */
	public StringFilterEvaluator(String filterPattern) {
		this(filterPattern, false, null);
	}
	
	/**
	 * Creates filter with specified pattern and compare options.  
	 * @param filterPattern wildcard pattern
	 * @param ignoreCase <code>true</code> for case-insensitive comparison <code>false</code>
	 *        otherwise
	 * @param locale locale for comparison, if <code>null</code> - current one will be used
	 */
	public StringFilterEvaluator(String filterPattern, boolean ignoreCase, Locale locale) {
		m_ignoreCase = ignoreCase;
		m_filterString = filterPattern;
		m_locale = locale == null ? Locale.getDefault() : locale;
		if (filterPattern != null) {
			m_filterString = filterPattern.trim();
			if (m_ignoreCase) {
				m_filterString = m_filterString.toLowerCase(m_locale);
			}
		}
		// Blank, "*" and "**" patterns match everything. Only the outer wildcards are interpreted;
		// a '*' in the middle, as in "a*b", stays a literal inside TYPE_EQUALS.
		if (filterPattern == null || filterPattern.trim().length() == 0
				|| "*".equals(m_filterString) || "**".equals(m_filterString)) {
			m_comparisonType = TYPE_EMPTY;
		} else {
			// Only the positions of the first and last '*' are inspected. For "*a*b" the first
			// check leads to the contains branch, which searches for "a*b" literally.
			int firstIndex = m_filterString.indexOf(WILD_CARD);
			int lastIndex = m_filterString.lastIndexOf(WILD_CARD);
			if (firstIndex == 0) {
				if (lastIndex == m_filterString.length() - 1) {
					m_comparisonType = TYPE_CONTAINS;
					// "*was*" becomes "was". The single-'*' and "**" cases were sent to TYPE_EMPTY
					// above, so the substring here always has valid bounds.
					m_filterString = m_filterString.substring(1, m_filterString.length() - 1);
				} else {
					// we know nothing about last_index, single '*' is whole string case is processed above
					m_comparisonType = TYPE_ENDS_WITH;
					m_filterString = m_filterString.substring(1);
				}
			} else if (lastIndex == m_filterString.length() - 1) {
				// we know nothing about first index, single '*' is whole string case is processed above
				m_comparisonType = TYPE_STATS_WITH;
				m_filterString = m_filterString.substring(0, m_filterString.length() - 1);
			} else {
				m_comparisonType = TYPE_EQUALS;
			}
		}
	}
	
	/**
	 * Returns <code>true</code> if the specified string matches one of the
	 * wildcard patterns. The comparison is performed accordingly to options
	 * that were set during construction of the filter.
	 */
	public boolean matches(String filterValue) {
		// The value is lowered with the same locale as the pattern so that both sides are folded
		// alike. A null value throws a NullPointerException for every type except TYPE_EMPTY.
		if (m_ignoreCase) {
			filterValue = filterValue.toLowerCase(m_locale);
		}
		boolean matchFound = false;
		switch (m_comparisonType) {
		case TYPE_STATS_WITH:
			matchFound = filterValue.startsWith(m_filterString);
			break;
		case TYPE_ENDS_WITH:
			matchFound = filterValue.endsWith(m_filterString);
			break;
		case TYPE_CONTAINS:
			matchFound = filterValue.contains(m_filterString);
			break;
		case TYPE_EQUALS:
			matchFound = filterValue.equals(m_filterString);
			break;
		case TYPE_EMPTY:
			matchFound = true;
			break;
		}
		return matchFound;
	}
}
