package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.util.EnhancedStringTokenizer;
import com.sap.lhcommon.util.SimpleTokenReplacer;
import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/** 
 * Class used for replacing tokens within a string with values.
 * Tokens with a known value are replaced by that value, typed tokens
 * are replaced by prepared statement placeholders ("?").
 */
public class PreparedStatementTokenReplacer extends SimpleTokenReplacer
{
    /**
     * Maps token names to parameter types. A token found here, and not in the value map, becomes a
     * "?" placeholder.
     */
    private Map<String,DBQueryParameterTypes> typedTokens;

    private static final String apostrophe = "'";

    /**
     * Constructor that takes a mapping of tokens to values, as well as
     * a second mapping of tokens to query parameter types.
     */
    public PreparedStatementTokenReplacer(Map<String,String> valueMap, Map<String,DBQueryParameterTypes> typedTokens)
    {
        super(valueMap, false);
        this.typedTokens = typedTokens;
    }
    
    /* (non-Javadoc)
     * @see com.sap.lhcommon.util.SimpleTokenReplacer#parse(java.lang.String)
     */
    @Override
    public String parse(String s)
    {
        // bail out early
        if (StringUtil.isNullOrEmpty(s))
            return s;
        
        // With returnDelims set to true, the start delimiter, end delimiter and apostrophe each
        // come back as their own tokens, so quoting can be tracked.
        EnhancedStringTokenizer tok = new EnhancedStringTokenizer(s,startDelimiter+apostrophe+endDelimiter,true);
        // The list is reset on each parse. It receives typed token names in the order their "?"
        // placeholders appear, so values can be bound by position.
        replacements = new ArrayList<String>();
        
        StringBuffer parsed = new StringBuffer();
        while(tok.hasMoreTokens())
        {
            String token = tok.nextToken();
            if(token.equals(apostrophe))
            {
                parseApostrophe(tok,parsed);
            }
            else if(token.equals(startDelimiter))
            {
                parseToken(tok,parsed);
            }
            else
            {
                parsed.append(token);
            }
        }            

        return parsed.toString() ;
    }

    /**
     * Method that parses the token between apostrophes. If it is replaced,
     * the apostrophes are dropped around the replacement.
     * If it is not replaced then it is left intact.
     * @param tok
     * @param parsed
     */
    private void parseApostrophe(EnhancedStringTokenizer tok,StringBuffer parsed)
    {
        // If a quote is not directly followed by a start delimiter, the quoted text is copied
        // through unchanged up to the closing apostrophe.
        String s = nextToken(tok);
        if(!s.equals(startDelimiter))
        {
            parsed.append(apostrophe);  
            while(true)
            {
                parsed.append(s);
                if(s.equals(apostrophe))
                {
                    return;
                }
                // Stops at the end of input if the quote is never closed.
                if(!tok.hasMoreTokens())
                {
                    return;
                }
                s = nextToken(tok);
            } 
        }
        // A quoted token such as '[Name]' is replaced as a whole. A known value gets its quotes
        // back, but a typed token becomes a bare "?", because a placeholder cannot be quoted.
        parseTokenInApostrophe(tok,parsed);
        s = nextToken(tok);
        // Text after the token, such as a pattern suffix, is copied up to the closing apostrophe,
        // inside the quotes of a known value or an unknown token. After a "?" the closing
        // apostrophe is dropped.
        boolean quoted = !s.equals(apostrophe) && parsed.charAt(parsed.length() - 1) == '\'';
        if(quoted)
        {
            parsed.setLength(parsed.length() - 1);
        }
        while(!s.equals(apostrophe))
        {
            parsed.append(s);
            if(!tok.hasMoreTokens())
            {
                return;
            }
            s = nextToken(tok);
        }
        if(quoted)
        {
            parsed.append(apostrophe);
        }
    }

    /**
     * Gets the next non-empty token
     * @param tok
     * @return String
     */
    private static String nextToken(EnhancedStringTokenizer tok)
    {
        if(tok == null) return null;
        String temp = tok.nextToken();
        // Empty tokens are skipped, but the last token is returned even when it is empty.
        if((temp != null && temp.length() > 0) || !tok.hasMoreTokens())
            return temp;
        return nextToken(tok);
    }

    /** 
     * Replaces the token with '?' if it is available,
     * otherwise, return replaced
     */
    private void parseTokenInApostrophe(EnhancedStringTokenizer tok,StringBuffer parsed)
    {
        StringBuffer s = new StringBuffer();
        while(tok.hasMoreTokens())
        {
            String temp = tok.nextToken();
            if(temp.equals(startDelimiter))
            {
                parseToken(tok,s);
            }
            else if(temp.equals(endDelimiter))
            {
                parsed.append(replaceToken(s.toString(),true));
                return;
            }
            else 
            {
                s.append(temp);
            }
        }
        // With no end delimiter, the start delimiter and the collected text are written back as
        // plain text.
        parsed.append(startDelimiter+s.toString());
    }
    /**
     * Override of the super method.
     * Will not append apostrophes.
     */
    protected String replaceToken(String token)
    {
       return replaceToken(token, false);
    }

    private String replaceToken(String token, boolean inApostropheIfNotReplaced)
    {
        // Known values take priority over typed tokens with the same name.
        if(tokens != null && tokens.containsKey(token))
        {
            if(inApostropheIfNotReplaced)
                return "'"+tokens.get(token)+"'";
            return tokens.get(token);
        }
        else if(typedTokens != null && typedTokens.containsKey(token))
        {
            replacements.add(token);
            return "?";
        }
        // An unknown token is written back with its delimiters, and with its apostrophes if it was
        // quoted.
        if(inApostropheIfNotReplaced)
            return "'"+startDelimiter+token+endDelimiter+"'";
        else
            return startDelimiter+token+endDelimiter;
    }
}
