package com.sap.xmii.Illuminator.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class provides an easy to digest interface for matching
 * patterns and strings.
 */
public class PatternMatcher {
    /** The compiled pattern to match */
    private Pattern p = null;
    
    /**
     * Default constructor.
     *
     */
    public PatternMatcher() {
        super();
    }
    
    /**
     * This constructor will set the pattern to match for those
     * using the first set of matches functions.
     * @param pattern The pattern to compile
     */
    public PatternMatcher(String pattern) {
        super();
        this.setPattern(pattern);
    }
    
    /**
     * Set the pattern that will be used by the first set of matchers.
     * @param pattern String to compile
     */
    public void setPattern(String pattern) {
        // The pattern is translated first, so "a.%" compiles to "a\..*" and matches "a.b" but not
        // "axb".
        this.p = Pattern.compile(this.escapeChars(pattern));
    }
    
    /**
     * Getter for the match string.
     * @return The current set match string, or null if there isn't one.
     */
    public String getPattern() {
        return (this.p == null) ? null : this.p.pattern();
    }
    
    /**
     * Checks to see if value matches the current pattern.
     * @param value String to check.
     * @return true if the value matches, false if it doesn't or if this instance
     * isn't currently tracking a valid pattern.
     */
    public boolean matches(String value) {
        // Before any pattern is set, every match fails instead of throwing.
        if (this.p == null) {
            return false;
        }
        // matches() requires the whole value to fit the pattern; a partial match such as "ab"
        // against "a" returns false.
        return this.p.matcher(value).matches();
    }
    
    /**
     * Returns a list of strings in values that match our pattern.
     * @param values Values to check against the current pattern.
     * @return A list of values that match the current pattern,
     * or an empty list if none match or if we don't track a current
     * pattern. The list is in the same order as the values that
     * were passed.
     */
    public String[] matches(String[] values) {
        List matches = new java.util.ArrayList();
        for (int i = 0; i < values.length; i++) {
            if (this.matches(values[i])) {
                matches.add(values[i]);
            }
        }
        
        // Result order follows the input order, and a null element in values throws from the
        // matcher call.
        return (String[])matches.toArray(new String[0]);
    }
    
    /**
     * Checks to see if the pattern matches the value. Uses the regular
     * expression syntax. % characters are replaced with .* characters.
     * @param pattern String to use as the pattern.
     * @param value Value to check
     * @return true if pattern matches value, false if it doesn't.
     */
    public boolean matches(String pattern, String value) {
        // The pattern is compiled on every call, so the array overload is the cheaper choice for
        // many values.
        return Pattern.matches(this.escapeChars(pattern), value);
    }
    
    /**
     * Checks to see which strings in values match pattern. Uses the
     * regular expression syntax. % characters are replaced with .*
     * characters.
     * @param pattern String to use as pattern
     * @param values Values to check
     * @return Array of Strings in values that matched pattern,
     * or an empty array if none did. The array elements are in the
     * same order as in the values parameter.
     */
    public String[] matches(String pattern, String[] values) {
        // This local pattern shadows the instance field, so the stored pattern is neither used nor
        // changed here.
        Pattern p = Pattern.compile(this.escapeChars(pattern));
        
        List matches = new java.util.ArrayList();
        for (int i = 0 ; i < values.length; i++) {
            if (p.matcher(values[i]).matches()) {
                matches.add(values[i]);
            }
        }
        
        return (String[])matches.toArray(new String[0]);
    }
    
    /**
     * Helper method to ensure that we "escape" characters that need
     * escaping. For now, just escape periods and replace percents
     * with .* characters.
     * @param pattern String to escape
     * @return A String in which period characters are escaped.
     */
    private String escapeChars(String pattern) {
        // Only periods and percents are translated; every other regex metacharacter keeps its
        // regex meaning, so "a*" still means zero or more "a".
        return pattern.replaceAll("\\.", "\\\\.").replaceAll("%", ".*");
    }
}
