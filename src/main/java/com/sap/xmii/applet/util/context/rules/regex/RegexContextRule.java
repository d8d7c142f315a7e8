/*
 * Wraps a java.util.regex.Pattern as a context rule. The expression is compiled once, in the
 * constructor or in setPattern, and matches then tests String values against that compiled
 * pattern, requiring the whole string to match. Any failure while compiling is rethrown as a
 * ContextRuleException carrying the original message.
 */
package com.sap.xmii.applet.util.context.rules.regex;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.util.context.ContextRule;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;
import java.util.regex.Pattern;

public class RegexContextRule extends ContextRule
{
	private String regex;
	private Pattern pattern;

	public RegexContextRule(String regex, Color matchColor) throws ContextRuleException
	{
		try
		{
			this.regex = regex;
			color = matchColor;

			// Compiling here means a bad expression fails when the rule is built rather than when
			// it is first matched; a null regex also ends up in the catch, because Pattern.compile
			// rejects null.
			pattern = Pattern.compile(regex);
		}
		catch (Throwable e)
		{
			throw new ContextRuleException(e.getMessage());
		}
	}

	public String getRegex()
	{
		return regex;
	}

	public void setPattern(String regex) throws ContextRuleException
	{
		try
		{
			this.regex = regex;

			pattern = Pattern.compile(regex);
		}
		catch (Throwable e)
		{
			throw new ContextRuleException(e.getMessage());
		}
	}

	/**
	 * Matches the given value against the underlying regular expression.
	 * 
	 * @throws ContextRuleException when the given value is not an
	 * 							    instance of String
	 */
	public boolean matches(Object value) throws ContextRuleException
	{
		// Any non-String input, null included, throws here rather than returning false.
		if (!(value instanceof String))
		{
			throw new ContextRuleException("Value is not an instance of String");
		}

		if (value == null)
		{
			return false;
		}

		// Matcher.matches requires the entire value to match, so the pattern "b" does not match
		// "abc", while ".*b.*" does.
		return pattern.matcher(value.toString()).matches();
	}

	/**
	 * @return string representation of this rule
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("RULE:RegexContextRule regex=").append(getRegex());
		
		if (getColor() != null)
		{
			buf.append(" color=").append(LHUtilFunctions.colorToString(getColor()));
		}
		
		return buf.toString();
	}
	
}
