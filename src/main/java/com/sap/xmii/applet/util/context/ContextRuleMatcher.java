/*
 * Maps each key to a ContextRuleSet and picks a Color for given values by finding a matching rule.
 * Keys are also kept in a list beside the map so getKeys and the array form of getMatchColor see
 * them in the order first added, and clearRules empties both together. Both getMatchColor methods
 * store the winning rule position in matchIndex, which getMatchIndex returns.
 */
package com.sap.xmii.applet.util.context;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContextRuleMatcher
{
    private Map<Object, ContextRuleSet> rules = new HashMap<Object, ContextRuleSet>();
    /**
     * Holds each key once, in first-added order; values[x] in getMatchColor(Object[]) is paired
     * with the set of keys.get(x).
     */
    private List<Object> keys = new ArrayList<Object>();
    /**
     * The match index of the last getMatchColor call.
     */
    private int matchIndex = -1;

    public void addRuleSet(Object key, ContextRuleSet set)
    {
        // Re-adding an existing key replaces its set but keeps the key at its original list
        // position.
        rules.put(key, set);
        if (!keys.contains(key))
        {
            keys.add(key);
        }
    }
    public void addToRuleSet(Object key, ContextRule rule)
    {
        ContextRuleSet set = rules.get(key);
        if (set == null)
        {
            set = new ContextRuleSet();
            set.addRule(rule);
            addRuleSet(key, set);
        }
        else
        {
            set.addRule(rule);
        }
    }

    public boolean hasRules(Object key)
    {
        return rules.containsKey(key);
    }

    public boolean isEmpty()
    {
        return rules.isEmpty();
    }

    public void clearRules()
    {
        rules.clear();
        keys.clear();
    }

    public Object[] getKeys()
    {
       return keys.toArray(new Object[0]);
    }

    public Color getMatchColor(Object key, Object value) throws ContextRuleException
    {
        Color c = null;
        ContextRuleSet set = rules.get(key);
        // An unknown key returns null and leaves matchIndex as it was.
        if (set == null)
        {
            return null;    // no rules
        }
        int count = 0;
        // The first matching rule wins and count is its zero-based position, so if the third rule
        // is the first to match, matchIndex becomes 2; with no match c stays null and matchIndex
        // is unchanged.
        for (Iterator<ContextRule> itr = set.iterator(); itr.hasNext();)
        {
            ContextRule rule = itr.next();
            if (rule.matches(value))
            {
                c = rule.getColor();
                matchIndex = count;
                break;
            }
            count++;
        }
        return c;
    }

    /**
     * Gets a match color based on the pattern of rules and provided list of values.
     *
     * @param values
     * @return
     * @throws ContextRuleException
     */
    public Color getMatchColor(Object[] values)
            throws ContextRuleException
    {
        Color c = null;
        int matchPos = -1;
        boolean matched = false;
        boolean done = false;
        // One value per key is required, in getKeys order.
        if (values.length != rules.size())
        {
            throw new ContextRuleException("Values array must be same size as defined rules");
        }
        // An empty array skips the loop and returns null; otherwise each pass tests the keys in
        // order at position matchPos, starting from -1, until one pass matches every key or a set
        // has no more positions.
        while (!matched && !done && values.length > 0)
        {
            for (int x = 0; x < values.length; x++)
            {
                ContextRuleSet set = rules.get(keys.get(x));
                if (matchPos >= set.size())
                {
                    done = true;	// we're done
                    break;
                }
                if (!set.matches(values[x], matchPos))
                {
                	// A failed key moves the search one position on and restarts the pass from the
                	// first key.
                	matchPos++;
                    matched = false;
                    c = null;
                    break;
                }
                else
                {
                    // A match takes the position the set reports, so later keys in this pass are
                    // tested at that same position.
                    matchPos = set.getMatchIndex();	// rule matched, we have a game
                    matchIndex = matchPos;
                    c = set.getMatchColor();
                    matched = true;
                }
            }
        }
        return c;
    }

    /**
     * Gets the match index of the last call to getMatchColor.
     *
     * @return
     */
    public int getMatchIndex()
    {
        return matchIndex;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Output follows the map's iteration order, not the keys list.
        for (Iterator<Object> i = rules.keySet().iterator(); i.hasNext();)
        {
            Object key = i.next();
            buf.append("KEY ").append(key).append('\n');
            ContextRuleSet rulesForKey = rules.get(key);
            for (Iterator<ContextRule> k = rulesForKey.iterator(); k.hasNext();)
            {
                ContextRule r = k.next();
                buf.append('\t');
                buf.append(r.toString());
                buf.append('\n');
            }
        }
        return buf.toString();
    }

    public int size()
    {
        return rules.size();
    }
}
