package com.sap.xmii.applet.util.context;

import java.awt.Color;

/**
 * A rule that tests a value and carries the color shown for values it matches. The rules of a
 * column are kept in a ContextRuleSet, where the first match wins.
 */
public abstract class ContextRule
{
    /**
     * Color of a matching value; set by the subclass constructors.
     */
    protected Color color;

    public Color getColor()
    {
        return color;
    }

    /**
     * @throws ContextRuleException when the value is of a type the rule cannot test
     */
    public abstract boolean matches(Object value) throws ContextRuleException;
}
