package com.sap.lhcommon.util;

/**
 * Splits text at delimiter characters like java.util.StringTokenizer, but keeps empty tokens: the
 * text between two neighbouring delimiters, and before a leading or after a trailing delimiter, is
 * returned as "". With returnDelims set, each delimiter also comes back as a token of its own.
 * When no token is left, nextToken gives null.
 */
public class EnhancedStringTokenizer
{
    private final String text;
    private final String delimiters;
    private final boolean returnDelims;
    private int pos = 0;
    /** True when the next token is a delimiter that returnDelims asks to hand out. */
    private boolean delimiterPending = false;
    private boolean done = false;

    public EnhancedStringTokenizer(String text, String delimiters, boolean returnDelims)
    {
        this.text = text == null ? "" : text;
        this.delimiters = delimiters == null ? "" : delimiters;
        this.returnDelims = returnDelims;
    }

    public boolean hasMoreTokens()
    {
        return !done;
    }

    /**
     * The next token, or null when none is left.
     */
    public String nextToken()
    {
        if (done)
        {
            return null;
        }
        if (delimiterPending)
        {
            delimiterPending = false;
            return String.valueOf(text.charAt(pos++));
        }
        int start = pos;
        while (pos < text.length() && delimiters.indexOf(text.charAt(pos)) < 0)
        {
            pos++;
        }
        String token = text.substring(start, pos);
        if (pos >= text.length())
        {
            done = true;
        }
        else if (returnDelims)
        {
            delimiterPending = true;
        }
        else
        {
            pos++;
        }
        return token;
    }
}
