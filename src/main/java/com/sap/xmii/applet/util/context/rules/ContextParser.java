package com.sap.xmii.applet.util.context.rules;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.numeric.DoubleContextRule;
import com.sap.xmii.applet.util.context.rules.numeric.IntegerContextRule;
import com.sap.xmii.applet.util.context.rules.numeric.LongContextRule;
import com.sap.xmii.applet.util.context.rules.regex.RegexContextRule;
import com.sap.xmii.applet.util.context.rules.string.StringContextRule;
import com.sap.xmii.common.ILogger;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Parses Context Information in the old patterns, as well as in the new
 * pattern. Rules are configured appropriately when a configuration is
 * encountered.
 * </p>
 * 
 */
public class ContextParser {

	/**
	 * Undefined Match Type
	 */
	public static final int UNDEFINED_TYPE = -1;

	/**
	 * Column value is compared using String context to determine match
	 */
	public static final int STRING_TYPE = 0;

	/**
	 * Column value is compared using Regex context to determine match
	 */
	public static final int REGEX_TYPE = 1;

	/**
	 * Column value is compared using Double context to determine match
	 */
	public static final int DOUBLE_TYPE = 2;

	/**
	 * Column value is compared using Integer context to determine match
	 */
	public static final int INTEGER_TYPE = 3;

	/**
	 * Column value is compared using Long context to determine match
	 */
	public static final int LONG_TYPE = 4;

	/**
	 * Column value is compared using Default Grid context to determine match
	 */
	public static final int DEFAULT_GRID_MODE = 5;
	/*
	 * Constant that defines a string context match of exact
	 */
	public static final String EXACT_MATCH_STRING = "EXACT_MATCH";

	/*
	 * Constant that defines a string context match of substring
	 */
	public static final String SUBSTRING_STRING = "SUBSTRING_MATCH";

	/*
	 * Constant that defines a numeric context match of less than
	 */
	public static final String LESS_THAN_MATCH = "<";
	/*
	 * Constant that defines a numeric context match of greater than
	 */
	public static final String GREATER_THAN_MATCH = ">";

	/*
	 * Constant that defines a numeric context match of in between
	 */
	public static final String IN_BETWEEN_MATCH = "IN_BETWEEN";
	/*
	 * logger
	 */
	private ILogger log = null;

	/**
	 * Locale used by the string context rules
	 */
	private Locale locale;
	/**
	 * Constructor
	 * 
	 * @param log
	 *            provides logging facilities
	 */
	public ContextParser(ILogger log) {
		// The default locale is read once, when the parser is constructed, and is used by every
		// string rule it creates.
		this(log, Locale.getDefault());

	}
	/**
	 * Constructor
	 * @param log
	 * @param locale
	 */

	public ContextParser(ILogger log, Locale locale) {
		this.log = log;
		this.locale = locale;
		// The logger is also handed to ContextParserUtils, so the parse helpers called below log
		// through it.
		ContextParserUtils.setLogger(log);
	}

	/**
	 * <p>
	 * Configures the row context rules.
	 * </p>
	 * 
	 * @param defaultMatchMode
	 *            the default match mode for all matches
	 * @param matchColumns
	 *            the columns to match, the matchColumns array must match up with the
	 *            matchValues(i.e. the # of values in matchValues array = # of
	 *            matchColumns * # of matchColors)
	 * @param matchColors
	 *            the output colors resulting from matchValue hits
	 * @param matchValues
	 *            the values to match against, this String must be parsed in order
	 *            to configure the row context rules
	 * @param matcher
	 *            the context rule matcher that the rules are added to
	 */
	public void configureRules(String defaultMatchMode, String matchColumns, String matchColors, String matchValues,
			ContextRuleMatcher matcher) {

		configureRules(defaultMatchMode, null, null, matchColumns, matchColors, matchValues, matcher);
	}
    
	/**
	 * <p>
	 * Configures the row context rules.
	 * </p>
	 * 
	 * @param defaultMatchMode
	 *            the default match mode for all matches
	 * @param matchColumns
	 *            the columns to match, the matchColumns array must match up with the
	 *            matchValues(i.e. the # of values in matchValues array = # of
	 *            matchColumns * # of matchColors)
	 * @param matchColors
	 *            the output colors resulting from matchValue hits
	 * @param matchValues
	 *            the values to match against, this String must be parsed in order
	 *            to configure the row context rules
	 * @param matcher
	 *            the context rule matcher that the rules are added to
	 */
	public void configureRules(String defaultMatchMode, String numberFormat, String dateFormat,
			String matchColumns, String matchColors, String matchValues, ContextRuleMatcher matcher) {

		// "---" is treated the same as an empty value list, so nothing is configured. None of
		// these early returns touch the matcher.
		if (StringUtil.isNullOrEmpty(matchValues) || matchValues.equals("---")) {
			log.debug("No match values defined, no context rules configured");
			return;
		}
		if (StringUtil.isNullOrEmpty(matchColumns)) {
			log.debug("No match columns defined, no context rules configured");
			return;
		}
		if (StringUtil.isNullOrEmpty(matchColors)) {
			log.debug("No match colors defined, no context rules configured");
			return;
		}

		String[] columns = ContextParserUtils.parse(matchColumns);
		String[] colors = ContextParserUtils.parse(matchColors);
		List<List<MatchValue>> values = ContextParserUtils.parseValues(defaultMatchMode, matchValues);
		// values is: <row1>,<row2>,...<rown>
		// each <row>=<value1>,<value2>...<valuen>
		try {
			int valMarker = 0; // tracks where we are in matchValues
			int n = values.size(); // # rows in values
			int m = 0; // # of values in each row
			List<MatchValue> row = null;
			Color color = null;
			MatchValue value = null;
			String columnName = null;
			for (int rowIndex = 0; rowIndex < n; rowIndex++) {
				row = values.get(rowIndex);
				color = Color.black;
				// Rows beyond the number of listed colors fall back to black instead of failing.
				if (rowIndex < colors.length) {
					color = LHUtilFunctions.colorFromString(colors[rowIndex]);
				}
				m = row.size();
				for (int columnIndex = 0; columnIndex < m; columnIndex++) {
					value = row.get(columnIndex);
					// A null entry ends this row, so the remaining columns in the row get no rule.
					if (value == null) {
						break;
					}

					columnName = null;
					if (columnIndex >= 0 && columnIndex < columns.length) {
						columnName = columns[columnIndex];
					}
					// A row with more values than there are columns throws. The catch block then
					// switches the whole configuration to legacy parsing.
					if (columnName == null) {
						String msg = "Invalid column name defined, cannot add rule";
						throw new Exception(msg);
					}

					// A match type not handled by this switch, such as UNDEFINED_TYPE, adds no
					// rule and raises no error.
					switch (value.getMatchType()) {
					case STRING_TYPE:
						int strMatchType = value.getStringMatchType();
						// undefined string match type falls back to the default one
						if (strMatchType == -1) {
							strMatchType = StringContextRule.EXACT_MATCH;
						}
						matcher.addToRuleSet(columnName, new StringContextRule(value.getValue(), strMatchType, color,locale));
						break;
					case REGEX_TYPE:
						matcher.addToRuleSet(columnName, new RegexContextRule(value.getValue(), color));
						break;
					case DOUBLE_TYPE:
					// The default grid mode builds the same double rules as DOUBLE_TYPE.
					case DEFAULT_GRID_MODE:
						if (value.isHasRange()) {
							matcher.addToRuleSet(columnName, new DoubleContextRule(value.getMin(), value.getMax(),
									numberFormat, color));
						} else {
							matcher.addToRuleSet(columnName, new DoubleContextRule(value.getNum(), numberFormat, color));
						}
						break;
					case INTEGER_TYPE:
						if (value.isHasRange()) {
							// The min, max and num values are doubles, so the casts truncate
							// toward zero. For example, 2.9 becomes 2 and -2.9 becomes -2. Values
							// outside the int or long range are clamped to that type's limits.
							matcher.addToRuleSet(columnName, new IntegerContextRule((int) value.getMin(), (int) value
									.getMax(), color));
						} else {
							matcher.addToRuleSet(columnName, new IntegerContextRule((int) value.getNum(), color));
						}
						break;
					case LONG_TYPE:
						if (value.isHasRange()) {
							matcher.addToRuleSet(columnName, new LongContextRule((long) value.getMin(), (long) value
									.getMax(), color));
						} else {
							matcher.addToRuleSet(columnName, new LongContextRule((long) value.getNum(), color));
						}
						break;
					}
				}
				// valMarker is only advanced here and is never read.
				valMarker += columns.length;
			}
		} catch (Exception ex) {
			log.error("Error(s) encountered, Attempting Support For Legacy Color Contexting");
			log.error(ex);
			// Rules added before the failure are dropped so that legacy parsing does not stack
			// duplicates on top of a half-built rule set. If legacy parsing also throws, the
			// exception leaves this method and the matcher stays empty.
			matcher.clearRules();
			configureLegacyRules(defaultMatchMode, columns, colors, matchValues, 
					numberFormat, dateFormat, matcher, null);
			log.debug("Legacy Color Contexting Successful");
		}
	}

	/**
	 * <p>
	 * Configure XMII Old style context rules
	 * 
	 * @param matchMode
	 *            The match mode
	 * @param matchColumns
	 *            String of the columns
	 * @param matchColors
	 *            String of the colors
	 * @param matchValues
	 *            String of the values
	 * @param matcher
	 *            Applies the context rules to this element
	 * @param buf
	 *            (optional) the buffer will contain the syntax of matchMode, matchColumns, matchColors, and
	 *            matchValues represented by the old style syntax (negative numbers are not supported)
	 * @return buf
	 */
	public StringBuffer configureLegacyRules(String matchMode, String matchColumns, String matchColors,
			String matchValues, String numberFormat, String dateFormat, ContextRuleMatcher matcher, StringBuffer buf) {
		String[] columns = ContextParserUtils.parse(matchColumns);
		String[] colors = ContextParserUtils.parse(matchColors);
		return configureLegacyRules(matchMode, columns, colors, matchValues, numberFormat, dateFormat, matcher, buf);
	}

	/**
	 * <p>
	 * Configure XMII Old style context rules
	 * 
	 * @param matchMode
	 *            The match mode
	 * @param columns
	 *            Array of columns to match
	 * @param colors
	 *            Array of colors
	 * @param matchValues
	 *            String of values
	 * @param matcher
	 *            Applies the context rules to this element
	 * @param buf
	 *            (optional) the buffer will contain the syntax of matchMode, matchColumns, matchColors, and
	 *            matchValues represented by the old style syntax (negative numbers are not supported)
	 * @return buf
	 */
	public StringBuffer configureLegacyRules(String matchMode, String[] columns, String[] colors, String matchValues,
			String numberFormat, String dateFormat, ContextRuleMatcher matcher, StringBuffer buf) {
		boolean returnString = buf != null;
		String[] values = ContextParserUtils.parse(matchValues);
		Map lastColumnMaxMap = new HashMap();
		Color color = null;
		String value = null;
		String column = null;
		String valMatchMode = null;
		int valMarker = 0;
		int colorsLength = colors.length;
		for (int colorsIdx = 0; colorsIdx < colorsLength; colorsIdx++) {
			color = LHUtilFunctions.colorFromString(colors[colorsIdx]);
			// When buf is given, each color block becomes one ';'-separated group in it, with
			// ','-separated entries per column.
			if (returnString && colorsIdx > 0) {
				buf.append(';');
			}
			for (int i = 0; i < columns.length; i++) {
				// Values are laid out color-major: for color block colorsIdx the value for column
				// i sits at i + colorsIdx * columns.length. With 2 columns and 3 colors,
				// matchValues needs 6 entries, and a shorter list throws
				// ArrayIndexOutOfBoundsException here.
				value = values[i + valMarker];
				column = columns[i];
				valMatchMode = matchMode;
				if (returnString && i > 0) {
					buf.append(',');
				}

				/*
				 * If no match mode is defined, we will automatically determine
				 * which type of match rule to define by looking at the value -
				 * if it is a double, numeric match mode, else string match mode
				 */
				if (StringUtil.isNullOrEmpty(valMatchMode)) {
					// Without a match mode, each value picks its own type. A column can therefore
					// mix string rules and number rules across colors.
					if (StringUtil.isDouble(value)) {
						valMatchMode = "Number";
					} else {
						valMatchMode = "String";
					}
				}

				/*
				 * Create appropriate match pattern based on match mode type -
				 * the value will either contain a "-" to separate a min and
				 * max, or it will be a single value, which means that it is a
				 * separator in contexting - simulated by using the max value of
				 * the last block and min of the current block
				 */
				if (valMatchMode.equals("String")) {
					// Legacy string rules always use match type 0 and carry the number and date
					// formats along.
					matcher.addToRuleSet(column, new StringContextRule(value, StringContextRule.EXACT_MATCH, numberFormat, dateFormat, color, locale));
					if (returnString) {
						buf.append("String:").append(value);
					}
				} else {
					// A leading '-' is read as a negative single number rather than a range
					// separator. Only the first '-' is used, so a range cannot have a negative
					// bound: "-5-10" is a single value, and "5--3" fails to parse as a double.
					int rangeIdx = value.indexOf('-');
					boolean rangedValues = false; // handles case of single value
													// that is negative

					if (rangeIdx > -1) {
						if (rangeIdx == 0) // single value that is negative
						{
							rangedValues = false;
						} else {
							String substr = value.substring(0, rangeIdx).trim();
							if (!StringUtil.isNullOrEmpty(substr)) {
								rangedValues = true; // this is a ranged value
							}
						}

					}

					if (rangedValues) {
						// Double.valueOf throws NumberFormatException on text that is not a
						// number. This method does not catch it, so it reaches the caller.
						double min = Double.valueOf((value.substring(0, (rangeIdx))))
								.doubleValue();
						double max = Double.valueOf((value.substring((rangeIdx + 1), value.length())))
								.doubleValue();
						matcher.addToRuleSet(column, new DoubleContextRule(min, max, numberFormat, color));
						if (returnString) {
							buf.append("Double:");
							// The open bounds ±Double.MAX_VALUE are written as MIN and MAX so the
							// generated syntax stays readable.
							if (min == -Double.MAX_VALUE) {
								buf.append("MIN");
							} else {
								buf.append(min);
							}
							buf.append('-');
							if (max == Double.MAX_VALUE) {
								buf.append("MAX");
							} else {
								buf.append(max);
							}
						}
					} else {
						double dVal;
						try {
							double d = ConversionUtil.stringToDouble(value);
							dVal = d;
						} catch (DataConversionException e1) {
							throw new RuntimeException("Could Not Convert MatchValues To Double: " + value);
						}
						// A column's first single value has no earlier bound and so becomes an
						// open-ended range from -Double.MAX_VALUE. Later single values in that
						// column run from the previous bound to this one.
						Double lastVal = (Double) lastColumnMaxMap.get(column);
						if (lastVal != null) {
							double min = lastVal.doubleValue();
							double max = dVal;
							matcher.addToRuleSet(column, new DoubleContextRule(min, max, numberFormat, color));
							if (returnString) {
								buf.append("Double:");
								if (min == -Double.MAX_VALUE) {
									buf.append("MIN");
								} else {
									buf.append(min);
								}
								buf.append('-');
								if (max == Double.MAX_VALUE) {
									buf.append("MAX");
								} else {
									buf.append(max);
								}
							}

						} else {
							matcher.addToRuleSet(column, new DoubleContextRule(-Double.MAX_VALUE, dVal, numberFormat,
									color));
							if (returnString) {
								buf.append("Double:");
								buf.append("MIN");
								buf.append('-');
								if (dVal == Double.MAX_VALUE) {
									buf.append("MAX");
								} else {
									buf.append(dVal);
								}
							}
						}
						// Remembers this column's upper bound so the next single value in the same
						// column starts its range here. With values 10 then 20 for one column, the
						// first color gets MIN-10 and the second gets 10-20.
						lastColumnMaxMap.put(column, dVal);
					}
				}
			}
			valMarker += columns.length;
		}
		// Returns the same buffer that was passed in, or null when none was given.
		return buf;
	}
}
