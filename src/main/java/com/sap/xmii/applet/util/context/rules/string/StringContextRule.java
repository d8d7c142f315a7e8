package com.sap.xmii.applet.util.context.rules.string;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.util.context.ContextRule;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;
import java.sql.Timestamp;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A ContextRule implementation for String tests.
 */
public class StringContextRule extends ContextRule
{
	public static final int EXACT_MATCH = 0;
	public static final int SUBSTRING_MATCH = 1;

	private static final String WILDCARD = "*";

	// match string, mode and locale dependent comparison
	private String match;
	private int mode;
	private Locale locale;
	private Collator collator;

	// formats used to convert numbers and dates into strings
	private String numberFormat;
	private String dateFormat;

	public StringContextRule(String matchValue, int mode, Color matchColor)
	{
		// The mode is stored without the check that setMatchMode applies.
		this(matchValue, mode, null, null, matchColor, Locale.getDefault());
	}

	public StringContextRule(String matchValue, int mode, Color matchColor, Locale locale)
	{
		this(matchValue, mode, null, null, matchColor, locale);
	}


	public StringContextRule(String matchValue, Color matchColor)
	{
		this(matchValue, EXACT_MATCH, null, null, matchColor, Locale.getDefault());
	}


	public StringContextRule(String matchValue, int mode, 
				String numberFormat, String dateFormat, Color matchColor, Locale locale)
	{
		match = matchValue;
		color = matchColor;

		this.mode = mode;
		this.locale = locale;
		this.dateFormat = dateFormat;
		this.numberFormat = numberFormat;

		// The collator must follow the locale. setLocale rebuilds it for the same reason.
		this.collator = Collator.getInstance(locale);
	}

	/**
	 * @param locale the new locale to be used for this rule
	 */
	public void setLocale(Locale locale)
	{
		this.locale = locale;
		this.collator = Collator.getInstance(locale);
	}

	/**
	 * @return the locale used for this rule.
	 */
	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * @param mode the new matching mode for this rule.
	 * @throws ContextRuleException when the given mode is not supported.
	 */
	public void setMatchMode(int mode) throws ContextRuleException
	{
		if (mode != EXACT_MATCH && mode != SUBSTRING_MATCH)
		{
			throw new ContextRuleException("Mode not supported");
		}

		this.mode = mode;
	}

	/**
	 * @return the matching mode used for this rule.
	 */
	public int getMatchMode()
	{
		return mode;
	}

	/**
	 * @param format the number format for comparison against numbers
	 */
	public void setNumberFormat(String format)
	{
		numberFormat = format;
	}

	/**
	 * @return the number format used for comparison against numbers
	 */
	public String getNumberFormat()
	{
		return numberFormat;
	}

	/**
	 * @param format the date format for comparison against dates
	 */
	public void setDateFormat(String format)
	{
		dateFormat = format;
	}

	/**
	 * @return the date format used for comparison against dates
	 */
	public String getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * Matches the given value against the underlying string.
	 * In exact mode the value is compared using the rule's collator,
	 * in substring mode both are compared as String.toLowerCase(locale)
	 * values.
	 * The object is handled as follows:
	 * 1) null is not accepted.
	 * 2) a Number instance is formatted using the rule's number
	 *    format (if existing) and then compared.
	 * 3) for objects being a date instance (Calendar, Date, Timestamp)
	 *    a temporary DateFormat instance is created using the date format
	 *    of the rule via {@link StringContextRule#setDateFormat(String)}
	 */
	public boolean matches(Object value) throws ContextRuleException
	{
		if (value == null)
		{
			return false;
		}

		// check if number format is given
		if (value instanceof Number)
		{
			NumberFormat nf = NumberFormat.getInstance(locale);

			if (!StringUtil.isNullOrEmpty(numberFormat))
			{
				((DecimalFormat)nf).applyPattern(numberFormat);
			}

			// A formatted number is compared as text, so the locale's grouping and decimal marks
			// must appear in the match string. For example, 1234.5 with a German locale becomes
			// "1.234,5".
			value = nf.format(value);
		}
		// check if date format is given
		else if (value instanceof Calendar || value instanceof Date || value instanceof Timestamp)
		{
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);

			if (!StringUtil.isNullOrEmpty(dateFormat))
			{
				((SimpleDateFormat)df).applyPattern(dateFormat);
			}

			if (value instanceof Calendar)
			{
				// Calendar is not accepted by DateFormat.format directly, so it is converted to a
				// Date first.
				value = df.format(((Calendar)value).getTime());
			}
			else
			{
				value = df.format(value);
			}
		}

		// check special wildcard for matching all cases
		if (match.equals(WILDCARD))
		{
			return true;
		}

		switch(mode)
		{
			// compared using the locale's collator
			case EXACT_MATCH:
				// Collator strength decides whether case or accents count, so equality here may
				// differ from String.equals.
				return collator.compare(value.toString(), match) == 0;

			// state whether match is a substring of value,
			// both are lowercased before they are compared
			case SUBSTRING_MATCH:				

				String val = value.toString().toLowerCase(locale);
				String matchVal = (match == null ? null : match.toLowerCase(locale));

				// Lowercasing both sides with the rule's locale makes the substring test ignore
				// case. An empty match string matches every value.
				return (val.indexOf(matchVal) > -1);

			// Any mode other than the two constants never matches.
			default: return false;
		}
	}

	public String getMatchString()
	{
		return match;
	}

	public void setMatchString(String match)
	{
		this.match = match;
	}

	/**
	 * @return string representation of this rule
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("RULE:StringContextRule matchMode=").append(getMatchMode())
			.append(" matchString=").append(getMatchString());
		
		if (getColor() != null)
		{
			buf.append(" color=").append(LHUtilFunctions.colorToString(getColor()));
		}
		
		return buf.toString();
	}
	
}
