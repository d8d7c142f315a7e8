/*
 * Ordered list of ContextRules for one key that remembers the index and color of its latest match,
 * so callers such as ContextRuleMatcher can read them right after calling matches.
 */
package com.sap.xmii.applet.util.context;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContextRuleSet
{
    private int matchIndex = -1;
    private Color matchColor;
    private List<ContextRule> rules = new ArrayList<ContextRule>();

    public Iterator<ContextRule> iterator()
    {
        return rules.iterator();
    }

    public int getMatchIndex()
    {
        return matchIndex;
    }

    public Color getMatchColor()
    {
        return matchColor;
    }

    public void addRule(ContextRule rule)
    {
        rules.add(rule);
    }

    public ContextRule getRule(int pos)
    {
        return rules.get(pos);
    }

    public boolean matches(Object value) throws ContextRuleException
    {
        return matches(value, -1);
    }

    /**
     * With rulePos -1, scans all rules and records the first match; a failed scan leaves the
     * previous index and color in place. Otherwise only rule rulePos is tested, and it must be a
     * valid index. On failure the index resets to -1 and the color to null.
     */
    public boolean matches(Object value, int rulePos) throws ContextRuleException
    {
        boolean matches = false;
        if (rulePos == -1)
        {
            for (int x = 0; x < rules.size(); x++)
            {
                ContextRule rule = rules.get(x);
                if (rule.matches(value))
                {
                    matchIndex = x;
                    matchColor = rule.getColor();
                    matches = true;
                    break;
                }
            }
        }
        else
        {
            // check for single rule
            ContextRule rule = rules.get(rulePos);
            matches = rule.matches(value);
            if (matches)
            {
                matchColor = rule.getColor();
                matchIndex = rulePos;
            } else
            {
                matchColor = null;
                matchIndex = -1;
            }
        }
        return matches;
    }

    public int size()
    {
        return rules.size();
    }
}
