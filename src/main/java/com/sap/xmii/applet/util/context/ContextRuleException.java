/*
 * Checked exception raised by rule matching, for example when the values given to a matcher do not
 * line up with its rule sets.
 */
package com.sap.xmii.applet.util.context;

public class ContextRuleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ContextRuleException()
    {
    }

    public ContextRuleException(String s, Throwable throwable)
    {
        super(s, throwable);
    }

    public ContextRuleException(String s)
    {
        super(s);
    }

    public ContextRuleException(Throwable throwable)
    {
        super(throwable);
    }

}
