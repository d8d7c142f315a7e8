package com.sap.lhcommon.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Replaces tokens written between two delimiters (by default [Name]) in a text. A token whose name
 * is in the value map is replaced by its value. With a list of names and one fixed replacement
 * (such as "?" for prepared statement placeholders), each listed token is replaced by it and its
 * name is recorded in order, see {@link #getReplacedTokenList()}. Other tokens stay as they are,
 * or are removed when unmatched tokens are to be replaced.
 */
public class SimpleTokenReplacer
{
    protected String startDelimiter = "[";
    protected String endDelimiter = "]";

    /** Values by token name; null when the replacer works from a list of names. */
    protected Map<String, String> tokens;

    /** The names of the tokens replaced by the last parse, in order. */
    protected List<String> replacements = new ArrayList<String>();

    private List<String> tokenNames;
    private String fixedReplacement;
    private final boolean ignoreCase;
    private boolean replaceUnmatched = false;

    /**
     * @param values token values by name
     * @param ignoreCase whether token names match regardless of case
     */
    public SimpleTokenReplacer(Map<String, String> values, boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
        if (ignoreCase && values != null)
        {
            this.tokens = new HashMap<String, String>();
            Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                this.tokens.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }
        else
        {
            this.tokens = values;
        }
    }

    /**
     * @param names the names of the tokens to replace
     * @param replacement the text that each of them is replaced by
     * @param ignoreCase whether token names match regardless of case
     */
    public SimpleTokenReplacer(List<String> names, String replacement, boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
        this.tokenNames = new ArrayList<String>();
        if (names != null)
        {
            for (int i = 0; i < names.size(); i++)
            {
                this.tokenNames.add(ignoreCase ? names.get(i).toLowerCase() : names.get(i));
            }
        }
        this.fixedReplacement = replacement;
    }

    public void setDelimiters(char start, char end)
    {
        this.startDelimiter = String.valueOf(start);
        this.endDelimiter = String.valueOf(end);
    }

    /**
     * When set, tokens that nothing matches are removed (replaced by ""); else they stay as written.
     */
    public void setRelaceUnmatched(boolean replaceUnmatched)
    {
        this.replaceUnmatched = replaceUnmatched;
    }

    /**
     * The names of the tokens that the last parse replaced, in the order they appear in the text.
     */
    public List<String> getReplacedTokenList()
    {
        return replacements;
    }

    /**
     * Returns the text with its tokens replaced; null or "" is returned as it is.
     */
    public String parse(String s)
    {
        if (StringUtil.isNullOrEmpty(s))
        {
            return s;
        }
        replacements = new ArrayList<String>();
        EnhancedStringTokenizer tok = new EnhancedStringTokenizer(s, startDelimiter + endDelimiter, true);
        StringBuffer parsed = new StringBuffer();
        while (tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            if (token.equals(startDelimiter))
            {
                parseToken(tok, parsed);
            }
            else
            {
                parsed.append(token);
            }
        }
        return parsed.toString();
    }

    /**
     * Reads a token name up to the end delimiter (the start delimiter has been read) and appends its
     * replacement. Without an end delimiter the text is appended as it was.
     */
    protected void parseToken(EnhancedStringTokenizer tok, StringBuffer parsed)
    {
        StringBuffer name = new StringBuffer();
        while (tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            if (token.equals(endDelimiter))
            {
                parsed.append(replaceToken(name.toString()));
                return;
            }
            if (token.equals(startDelimiter))
            {
                // a new start: what was read so far was plain text
                parsed.append(startDelimiter).append(name);
                name.setLength(0);
            }
            else
            {
                name.append(token);
            }
        }
        parsed.append(startDelimiter).append(name);
    }

    /**
     * The replacement for one token name.
     */
    protected String replaceToken(String token)
    {
        String key = ignoreCase ? token.toLowerCase() : token;
        if (tokens != null && tokens.containsKey(key))
        {
            replacements.add(token);
            String value = tokens.get(key);
            return value == null ? "" : value;
        }
        if (tokenNames != null && tokenNames.contains(key))
        {
            replacements.add(token);
            return fixedReplacement;
        }
        return replaceUnmatched ? "" : startDelimiter + token + endDelimiter;
    }
}
