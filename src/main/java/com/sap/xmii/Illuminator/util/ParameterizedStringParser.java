package com.sap.xmii.Illuminator.util;

import com.sap.lhcommon.common.LHUtilFunctions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Static class which is used to parse "parameterized"<br>
 * strings. i.e. "Hello special {name}"
 */
public class ParameterizedStringParser
{
    /**
     * Fifty spaces, used in chunks by rPad.
     */
    private static final String BLANK = "                                                  ";
    private static final int BLANK_LENGTH = BLANK.length();

    /**
     * Tokens whose closing brace lies 64 or more characters after the opening one are not
     * replaced.
     */
    private static final int MAX_TOKEN_SIZE = 64;

    /**
     * Parses a string for parameters, which should be enclosed in curly braces.
     * Where those matches are found in the map, the key's value is substitued
     * for it in the map. <br>
     * For example: If map contained a key called "user" with a value of
     * "alice", and inputString was <br>
     * "Hello Special {user}", then this method would return "Hello Special
     * alice"
     * 
     * @param params -
     *            A Map containing the key-value pairs that will be used to
     *            replace parameters in the inputString
     * @param inputString -
     *            The String to be parsed
     * @return The parsed String
     */
    public static String parse( Map params, String inputString )
    {
        int nTokenPos = -1;
        int nTokenEndPos = -1;
        int nLastTokenPos = -1;
        boolean bMatched = false;
        // Keys are matched case-insensitively by upper-casing both map keys and tokens in English
        // locale.
        Map map = toUpperKeys( params );

        nTokenPos = inputString.indexOf( "{" );
        // The loop ends when no brace is left or the same start position comes up twice.
        while (( nTokenPos >= 0 ) && ( nTokenPos != nLastTokenPos ))
        {
            nLastTokenPos = nTokenPos;
            if (bMatched)
                nTokenEndPos = inputString.indexOf( "}" );
            else
                nTokenEndPos = inputString.indexOf( "}", nTokenEndPos + 1 );

            // A missing or earlier closing brace ends parsing; the rest of the string is left as
            // is.
            if (( nTokenEndPos < 0 ) || ( nTokenEndPos <= nTokenPos ) ||
            // Don't use tokens longer than the indicated Max.
                    ( nTokenEndPos - nTokenPos >= MAX_TOKEN_SIZE ))
                nTokenPos = -1;
            else
            {
                String strToken = inputString.substring( nTokenPos + 1,
                        nTokenEndPos );
                // An embedded NewLine means we just found out that the
                // inputString contains a legally embedded Template....
                // So, bail gracefully on this token.
                if (( strToken.indexOf( 0x0a ) >= 0 )
                        || ( strToken.indexOf( 0x0d ) >= 0 ))
                {
                    // The token is skipped without moving nTokenPos, so the next pass sees the
                    // same position and the loop stops.
                    continue;
                }

                String key = strToken.toUpperCase( Locale.ENGLISH );
                // padding/ truncating
                int size = -1;

                // A ":n" suffix pads or cuts the value to n characters, e.g. {NAME:5} with "Al"
                // gives "Al   ".
                final int p = key.lastIndexOf( ":" ); //$NON-NLS-1$
                if (p != -1)
                {
                    // A non-numeric suffix is not read as a size; the whole token is the key.
                    try
                    {
                        size = Integer.parseInt( key.substring( p + 1 ) );
                        key = key.substring( 0, p );
                    } catch (NumberFormatException e)
                    {
                        size = -1;
                    }
                }

                String value = (String) map.get( key );
                // With a size, an unknown key is padded from blanks, so {X:3} becomes three
                // spaces.
                if (size > 0)
                {
                    value = rPad( value, size );
                }
                if (value != null)
                {
                    inputString = LHUtilFunctions.stringReplace( inputString,
                            "{" + strToken + "}", value );
                    nTokenPos = inputString.indexOf( "{" );
                    bMatched = true;
                } else
                // No matching parameter to replace the token found...
                // Get rid of the token syntax, else the whole thing is
                // discarded.
                {
                    // Unknown tokens are removed so the parse can go on past them.
                    inputString = LHUtilFunctions.stringReplace( inputString,
                            "{" + strToken + "}", "" );
                    nTokenPos = inputString.indexOf( "{" );
                    bMatched = true;
                }
            }
        }
        return inputString;
    }

    /**
     * A String key that differs from another only by case overwrites it in the new map.
     */
    private static Map toUpperKeys( Map map )
    {
        final Map newMap = new HashMap( map.size() );
        for (final Iterator i = map.entrySet().iterator(); i.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) i.next();

            if (entry.getKey() instanceof String)
            {
                newMap.put( ( (String) entry.getKey() )
                        .toUpperCase( Locale.ENGLISH ), entry.getValue() );
            } else
            {
                newMap.put( entry.getKey(), entry.getValue() );
            }
        }
        return newMap;
    }

    /**
     * Pads with spaces or truncates to exactly size characters; null counts as blanks.
     */
    private static String rPad( String s, int size )
    {
        if (s == null)
        {
            s = BLANK;
        }
        final int len = s.length();
        if (len > size)
        {
            return s.substring( 0, size );
        }
        if (len == size)
        {
            return s;
        }
        final StringBuffer paddedString = new StringBuffer( s );
        int padlen = size - len;

        // Appends whole BLANK blocks, then the remainder, e.g. 120 pads as 50, 50, 20.
        while (padlen > 0)
        {
            if (padlen > BLANK_LENGTH)
            {
                paddedString.append( BLANK );
                padlen -= BLANK_LENGTH;
            } else
            {
                paddedString.append( BLANK.substring( 0, padlen ) );
                padlen = 0;
            }

        }

        return paddedString.toString();
    }

}
