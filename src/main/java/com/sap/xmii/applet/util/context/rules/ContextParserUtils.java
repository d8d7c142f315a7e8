/*
 * Turns context-match text into MatchValue objects. parse and parseValues split text on ',' and
 * ';', and a backslash keeps the next separator as text; parseValues also groups the values into
 * rows at each ';'. parseMatchValue reads a "type:value" or "type:mode:value" token. It sets the
 * match type through translateType, then checkNumberValue fills in a single number or a min/max
 * range, and checkStringValue pulls off a string-mode prefix. The logger and chart type are static
 * and shared by every caller, so they must be set before parsing. validateMatchValue checks a
 * finished MatchValue and throws an Exception whose message is a key such as "INVALID_NUMBER".
 */
package com.sap.xmii.applet.util.context.rules;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.numeric.NumericContextRule;
import com.sap.xmii.applet.util.context.rules.string.StringContextRule;
import com.sap.xmii.common.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @note: STRING consists of
 * 1)  str:$
 * 2)  str:$:x
 */
public class ContextParserUtils
{

    /**
     * parseMatchValue compares these names case-sensitively and translateType compares them
     * ignoring case; NUMBER and DOUBLE both resolve to the double type code.
     */
    public enum MATCHMODES{
        STRING("String"),
        REGEX("Regex"),
        DOUBLE("Double"),
        INTEGER("Integer"),
        LONG("Long"),
        NUMBER("Number"),
        UNDEFINED("Undefined");
        private String name;
        MATCHMODES(String name){
            this.name = name;
        }
        public String getName(){
            return name;
        }
    }
    public enum STRINGMATCHMODES{
        EXACTMATCH("Exact Match"),
        SUBSTRING("Substring");
        private String name;
        STRINGMATCHMODES(String name){
            this.name = name;
        }
        public String getName(){
            return name;
        }
    }

    public enum NUMBERMATCHMODES{
        EXACTMATCH("Exact Match"),
        LESSTHAN("<"),
        GREATERTHAN(">"),
        INBETWEEN("In Between");
        private String name;
        NUMBERMATCHMODES(String name){
            this.name = name;
        }
        public String getName(){
            return name;
        }
    }

    /**
     * May stay null; every logging call below checks for null first, so logging is optional.
     */
    private static ILogger log = null;
    /**
     * Shared by all callers. The four-argument parseMatchValue copies it into each result, and the
     * value "i5Grid" selects the range handling there.
     */
    private static String chartType = null;

    public static void setLogger(ILogger logger)
    {
        log = logger;
    }

    /**
     * Must be called before either int-based parseMatchValue overload, because that code calls
     * equals on this field.
     */
    public static void setChartType(String type)
    {
        chartType = type;
    }

    /**
     * Splits the input on ',' and ';'; a preceding backslash keeps a separator as text.
     */
    public static String[] parse(String input)
    {
        List<String> vals = new ArrayList<String>();
        // Null or empty input gives an empty array rather than null, unlike parseValues.
        if(input == null || input.length() == 0)
            return new String[0];

        StringBuffer buf = new StringBuffer();
        boolean escapeFlag = false;
        int length = input.length();

        for(int i=0; i<length; i++)
        {
            char c = input.charAt(i);
            switch(c)
            {
                // The backslash itself is dropped, and the flag protects only the next character;
                // any other character clears it, so "\a" yields "a".
                case '\\':
                    escapeFlag = true;
                    break;
                case ',':
                    if(escapeFlag)
                    {
                        buf.append(c);
                        escapeFlag = false;
                    }
                    else
                    {
                        // Adjacent separators keep an empty field, so ",a" gives ["", "a"].
                        vals.add(buf.toString());
                        buf.setLength(0);
                    }
                    break;
                case ';' :
                    if(escapeFlag)
                    {
                        buf.append(c);
                        escapeFlag = false;
                    }
                    else
                    {
                        vals.add(buf.toString());
                        buf.setLength(0);
                    }
                    break;
                case '-' :
                    buf.append(c);
                    escapeFlag = false;
                    break;
                default :
                    buf.append(c);
                    escapeFlag = false;
            }

        }
        // A trailing separator adds no empty element, so "a,b;" gives ["a", "b"].
        if(buf.length()>0)
            vals.add(buf.toString());

        return vals.toArray(new String[0]);
    }

    public static List<List<MatchValue >> parseValues(String globalMatchMode, String input)
    {
        // Returns null, not an empty list, for missing input.
        if(input == null || input.length() == 0)
            return null;

        List<List<MatchValue>> cols = new ArrayList<List<MatchValue>>();
        List<MatchValue> row = new ArrayList<MatchValue>();

        StringBuffer buf = new StringBuffer();
        boolean escapeFlag = false;
        int length = input.length();

        for(int i=0; i<length; i++)
        {
            char c = input.charAt(i);
            switch(c)
            {
                case '\\':
                    escapeFlag = true;
                    break;
                case ',':
                    if(escapeFlag)
                    {
                        buf.append(c);
                        escapeFlag = false;
                    }
                    else
                    {
                        // A comma ends a value but not the row. An empty field makes
                        // parseMatchValue return null, so a row can hold null entries.
                        row.add(parseMatchValue(globalMatchMode, buf.toString()));
                        buf.setLength(0);
                    }
                    break;
                case ';' :
                    if(escapeFlag)
                    {
                        buf.append(c);
                        escapeFlag = false;
                    }
                    else
                    {
                        // A semicolon ends both the current value and the current row, so "1,2;3"
                        // gives [[1,2],[3]].
                        row.add(parseMatchValue(globalMatchMode, buf.toString()));
                        cols.add(row);
                        row = new ArrayList<MatchValue>();
                        buf.setLength(0);
                    }
                    break;
                case '-' :
                    buf.append(c);
                    escapeFlag = false;
                    break;    
                default :
                    buf.append(c);
                    escapeFlag = false;
            }

        }
        if(buf.length()>0)
        {
            row.add(parseMatchValue(globalMatchMode, buf.toString()));
            buf.setLength(0);
        }
        // The size check skips the empty row left after a trailing ';'.
        if(!cols.contains(row) && row.size()>0)
            cols.add(row);
        
        return cols;
    }

    /**
     * A null or empty type means the default grid mode. "Number" and "Double" both give
     * DOUBLE_TYPE, and any unknown name is logged and falls back to DOUBLE_TYPE.
     */
    public static int translateType(String type)
    {   if(type == null || type.length() == 0)
    {
        return ContextParser.DEFAULT_GRID_MODE;
    }
        if(type.equalsIgnoreCase(MATCHMODES.STRING.getName()))
            return ContextParser.STRING_TYPE;
        if(type.equalsIgnoreCase(MATCHMODES.REGEX.getName()))
            return ContextParser.REGEX_TYPE;
        if(type.equalsIgnoreCase(MATCHMODES.NUMBER.getName()))
            return ContextParser.DOUBLE_TYPE;
        if(type.equalsIgnoreCase(MATCHMODES.DOUBLE.getName()))
            return ContextParser.DOUBLE_TYPE;
        if(type.equalsIgnoreCase(MATCHMODES.INTEGER.getName()))
            return ContextParser.INTEGER_TYPE;
        if(type.equalsIgnoreCase(MATCHMODES.LONG.getName()))
             return ContextParser.LONG_TYPE;

        if(log!=null)
            log.error("Could Not Find Match Type: " + type);

        return ContextParser.DOUBLE_TYPE;
    }

    /**
     * Reverse of translateType, but DOUBLE_TYPE always gives "Double", so "Number" comes back as
     * "Double". Any other code gives "Undefined".
     */
    public static String translateString(int type)
    {
        switch(type)
        {
            case ContextParser.STRING_TYPE:
                return MATCHMODES.STRING.getName();
            case ContextParser.REGEX_TYPE:
                return MATCHMODES.REGEX.getName();
            case ContextParser.DOUBLE_TYPE:
                return MATCHMODES.DOUBLE.getName();
            case ContextParser.INTEGER_TYPE:
                return MATCHMODES.INTEGER.getName();
            case ContextParser.LONG_TYPE:
                return MATCHMODES.LONG.getName();
            default :
                return MATCHMODES.UNDEFINED.getName();
        }
    }

    /**
     * With no default mode, a token without a "type:" prefix gets DEFAULT_GRID_MODE from
     * translateType.
     */
    public static MatchValue parseMatchValue(String val)
    {
           return parseMatchValue(null, val);
    }

    public static MatchValue parseMatchValue(String defaultMatchMode, String val)
    {
        if(val == null || val.length() == 0)
            return null;

        MatchValue retVal = new MatchValue();

        // Only the first colon separates the type, so "Regex:a:b" has type "Regex" and remainder
        // "a:b".
        int typeSeparatorIdx = val.indexOf(":");

        if(typeSeparatorIdx > -1)
        {
            String choosenValue = val.substring(typeSeparatorIdx+1, val.length());
            int valueSeperatorIdx = choosenValue.indexOf(":");

            if(valueSeperatorIdx > -1){
                String matchMode = val.substring(0, typeSeparatorIdx);

                // This check is case-sensitive, unlike translateType, so only the exact names
                // "Double", "Integer" and "Long" take the numeric branch. For "Double:<:5",
                // choosenValue is "<:5", the value becomes "5", and the mode becomes
                // LESS_THAN_MATCH.
                if(matchMode.equals(MATCHMODES.DOUBLE.getName()) ||
                   matchMode.equals(MATCHMODES.INTEGER.getName()) ||
                   matchMode.equals(MATCHMODES.LONG.getName())){

                    retVal.setValue(choosenValue.substring(valueSeperatorIdx+1, choosenValue.length()));
                    retVal.setStringMatchType(getNumberMatchType(choosenValue.substring(0, valueSeperatorIdx)));
                }else{
                    // Unlike the numeric branch, the value keeps the mode text.
                    // "String:SUBSTRING_MATCH:abc" stores "SUBSTRING_MATCH:abc", which
                    // checkStringValue later splits again.
                    retVal.setValue(val.substring(typeSeparatorIdx+1, val.length()));
                    retVal.setStringMatchType(getStringMatchType(choosenValue.substring(0, valueSeperatorIdx)));
                }
                // Only the three-part form marks the result as a grid value.
                retVal.setChartType("i5Grid");

            }else{
                retVal.setValue(val.substring(typeSeparatorIdx+1, val.length()));
            }
            retVal.setMatchType(translateType(val.substring(0, typeSeparatorIdx)));
        }
        else
        {
            retVal.setValue(val);
            retVal.setMatchType(translateType(defaultMatchMode));
        }

        // This has no effect unless the match type is numeric or the default grid mode.
        checkNumberValue(retVal);

        if(retVal.getMatchType() == ContextParser.STRING_TYPE){
            checkStringValue(retVal);
        }
        return retVal;
    }

    public static MatchValue parseMatchValue(int type, int stringMatchMode, String val){
        return parseMatchValue(null, type, stringMatchMode, val);
    }

    /**
     * An explicit type wins; only UNDEFINED_TYPE is resolved from defaultMatchMode, and with a
     * null default that resolves to the default grid mode.
     */
    public static MatchValue parseMatchValue(String defaultMatchMode, int type, int stringMatchMode, String val){

        MatchValue retVal = new MatchValue();
        retVal.setChartType(chartType);

        if(type == ContextParser.UNDEFINED_TYPE)
            type = translateType(defaultMatchMode);

        retVal.setMatchType(type);
        if(!chartType.equals("i5Grid")){

           // Null or empty input is stored as "" so checkNumberValue can still call indexOf. For
           // numeric types, "" then fails to parse and sets the error flag.
           if(val!=null && val.length()!=0)
               retVal.setValue(val);
           else
               retVal.setValue("");

            checkNumberValue(retVal);
           
        }else{ //i5Grid
            // 3 = "in between": value holds "min@max"
            if(stringMatchMode == 3){
                // For "10@20" this gives min 10 and max 20. A value without '@' or with
                // non-numeric parts is not caught here, so the exception reaches the caller.
                String[] split = val.split("@");
                retVal.setHasRange(true);
                retVal.setMin(Double.parseDouble(split[0]));
                retVal.setMax(Double.parseDouble(split[1]));
            }else{
                if(val!=null && val.length()!=0)
                   retVal.setValue(val);
                else
                   retVal.setValue("");

                checkNumberValue(retVal);
            }
        }

        // checkStringValue may set a string match type, but the line below overrides it; only its
        // removal of a valid mode prefix from the value remains.
        if(retVal.getMatchType() == ContextParser.STRING_TYPE){
            checkStringValue(retVal);
        }

        // Set last so the caller's mode is what the result keeps.
        retVal.setStringMatchType(stringMatchMode);

        return retVal;
    }

    /**
     * @param retVal
     *          contains a string value
     */
    public static void checkStringValue(MatchValue retVal){
        String val = retVal.getValue();
        int typeSeparatorIdx = val.indexOf(":");
        if(typeSeparatorIdx > -1)
        {
            String sValue = val;
            String subType = val.substring(0, typeSeparatorIdx);
            String subValue = val.substring(typeSeparatorIdx+1, val.length());
            int strMatchType = getStringMatchType(subType);
            if(strMatchType > -1){
                retVal.setStringMatchType(strMatchType);
                sValue = subValue;
            }else{
                if(log != null)
                    log.error("Invalid Valid Type: " + subType);
            }

            retVal.setValue(sValue);
        }else{
            retVal.setStringMatchType(StringContextRule.EXACT_MATCH);
        }
    }

    /**
     * Ignores case and returns -1 for null, empty or unknown text; callers use -1 to mean "not a
     * mode".
     */
    public static int getStringMatchType(String text){
        if(StringUtil.isNullOrEmpty(text))
            return -1;
        if(text.equalsIgnoreCase("EXACT_MATCH")){
            return StringContextRule.EXACT_MATCH;
        }else if(text.equalsIgnoreCase("SUBSTRING_MATCH")){
            return StringContextRule.SUBSTRING_MATCH;
        }
        return -1;
    }

    /**
     * Returns null for an unknown code, whereas getNumberMatchConstant falls back to
     * "EXACT_MATCH".
     */
    public static String getStringMatchConstant(int val){
        switch (val) {
            case StringContextRule.EXACT_MATCH:return "EXACT_MATCH";
            case StringContextRule.SUBSTRING_MATCH:return "SUBSTRING_MATCH";
        }
        return null;
    }

    /**
     * Ignores case; the comparison operators are matched as the single characters "<" and ">".
     */
    public static int getNumberMatchType(String text){
        if(StringUtil.isNullOrEmpty(text))
            return -1;
        if(text.equalsIgnoreCase("EXACT_MATCH")){
            return NumericContextRule.EXACT_MATCH;
        }else if(text.equalsIgnoreCase("<")){
            return NumericContextRule.LESS_THAN_MATCH;
        }else if (text.equalsIgnoreCase(">")){
            return NumericContextRule.GREATER_THAN_MATCH;
        }else if (text.equalsIgnoreCase("IN_BETWEEN")){
            return NumericContextRule.IN_BETWEEN_MATCH;
        }
        return -1;
    }

    public static String getNumberMatchConstant(int val){
        switch (val) {
            case NumericContextRule.EXACT_MATCH:return "EXACT_MATCH";
            case NumericContextRule.LESS_THAN_MATCH:return "<";
            case NumericContextRule.GREATER_THAN_MATCH:return ">";
            case NumericContextRule.IN_BETWEEN_MATCH:return "IN_BETWEEN";
        }
        return "EXACT_MATCH";
    }

    /**
     * @param retVal
     *          contains a number or range value
     */
    public static void checkNumberValue(MatchValue retVal){
        String sValue = retVal.getValue();

        if(retVal.getMatchType() == ContextParser.DOUBLE_TYPE			||
           retVal.getMatchType() == ContextParser.INTEGER_TYPE				||
           retVal.getMatchType() == ContextParser.LONG_TYPE				||
           retVal.getMatchType() == ContextParser.DEFAULT_GRID_MODE )
        {
            int minusCharIdx = sValue.indexOf('-');

            if(minusCharIdx == 0)
            {
                int nextRangeIdx = sValue.indexOf('-',minusCharIdx+1);
                if(nextRangeIdx > -1)
                {
                    parseRangedValue(retVal, nextRangeIdx, sValue);
                }
                else
                {
                    parseSingleValue(retVal, sValue);
                }
            }
            else if(minusCharIdx > 0)
            {
                parseRangedValue(retVal, minusCharIdx, sValue);
            }
            else if(retVal.getMatchType() == ContextParser.DEFAULT_GRID_MODE)
            {
                retVal.setHasRange(true);
                retVal.setMin(Long.MIN_VALUE);
                try
                {
                    retVal.setMax(Double.valueOf(sValue));
                }
                catch (NumberFormatException ex)
                {
                    if(log!=null) log.error("NumberFormat Error for " + sValue + ": " + ex.getLocalizedMessage());
                    // On a parse failure the bound falls to 0.0 and the error flag is set; the
                    // range stays marked as a range.
                    retVal.setMax(0.0);
                    retVal.setHasError(true);
                }
            }
            else
            {
                parseSingleValue(retVal, sValue);
            }
        }
    }

    /**
     * On a parse failure the number becomes 0.0 and the error flag is set. This is logged at debug
     * level, while range failures log at error level.
     */
    private static MatchValue parseSingleValue(MatchValue retVal, String sValue)
    {
        retVal.setHasRange(false);
        try
        {
            retVal.setNum(Double.valueOf(sValue));
        }
        catch (NumberFormatException ex)
        {
            if(log!=null) log.debug("NumberFormat Error for " + sValue + ": " + ex.getLocalizedMessage());
            retVal.setHasError(true);
            retVal.setNum(0.0);
        }

        return retVal;
    }

    /**
     * Each bound is parsed on its own, so a bad minimum still lets the maximum parse. The keywords
     * "MIN" and "MAX" ignore case and are replaced by the type's limits: ±Integer.MAX_VALUE for
     * integers, the Long limits for longs, and ±Double.MAX_VALUE otherwise.
     */
    private static MatchValue parseRangedValue(MatchValue retVal, int rangeIdx, String sValue)
    {
        retVal.setHasRange(true);
        String sMin = sValue.substring(0, rangeIdx);
        String sMax = sValue.substring(rangeIdx+1, sValue.length());
        if("MIN".equalsIgnoreCase(sMin))
        {
            switch(retVal.getMatchType())
            {
                case ContextParser.INTEGER_TYPE:
                    retVal.setMin(-Integer.MAX_VALUE);
                    break;
                case ContextParser.LONG_TYPE:
                    retVal.setMin(Long.MIN_VALUE);
                    break;
                default:
                    retVal.setMin(-Double.MAX_VALUE);
                    break;
            }
        }
        else
        {
            try
            {
                retVal.setMin(Double.valueOf(sMin));
            }
            catch (NumberFormatException ex)
            {
                if(log!=null) log.error("NumberFormat Error for " + sMin + ": " + ex.getLocalizedMessage());
                retVal.setHasError(true);
                retVal.setMin(0.0);
            }
        }
        if("MAX".equalsIgnoreCase(sMax))
        {
            switch(retVal.getMatchType())
            {
                case ContextParser.INTEGER_TYPE:
                    retVal.setMax(Integer.MAX_VALUE);
                    break;
                case ContextParser.LONG_TYPE:
                    retVal.setMax(Long.MAX_VALUE);
                    break;
                default:
                    retVal.setMax(Double.MAX_VALUE);
                    break;
            }
        }
        else
        {
            try
            {
                retVal.setMax(Double.valueOf(sMax));
            }
            catch (NumberFormatException ex)
            {
                if(log!=null) log.error("NumberFormat Error for " + sMax + ": " + ex.getLocalizedMessage());
                retVal.setMax(0.0);
                retVal.setHasError(true);
            }
        }
        return retVal;
    }


    /**
     * Only code that sets the error flag to true appears in this class, so an error left from
     * earlier parsing also fails the number check here.
     */
    public static final void validateMatchValue(MatchValue mValue) throws Exception
    {
        if(mValue == null)
        {
            throw new Exception("NO_MATCH_VALUE_DEFINED");
        }

           int type = mValue.getMatchType();
           String value = mValue.getValue();
           if(StringUtil.isNullOrEmpty(value))
           {
               throw new Exception("NO_MATCH_VALUE_DEFINED");
           }
           if(type == ContextParser.DOUBLE_TYPE ||
              type == ContextParser.INTEGER_TYPE ||
              type == ContextParser.LONG_TYPE  )
           {
               // Re-parses the stored value, so num or min/max are recomputed before the error
               // flag is read.
               checkNumberValue(mValue);
               if(mValue.isHasError())
                   throw new Exception("INVALID_NUMBER");
           }
           else if(type == ContextParser.STRING_TYPE)
           {
              //NOP
           }
           else if(type == ContextParser.REGEX_TYPE)
           {
               // "*" is accepted as-is. Any other value is compiled, so an invalid pattern throws
               // PatternSyntaxException to the caller instead of one of the keyed messages.
               if(!value.equals("*"))
                    Pattern.compile(value);
           }
           else
            throw new Exception("INVALID_CONTEXT_TYPE");

    }

}
