package com.sap.xmii.bobj.crystal.sql;

import com.sap.xmii.bobj.crystal.util.StringUtilities;
import com.sap.xmii.bobj.crystal.util.Tracer;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Class to make support for SQL specific language
 */
public final class SQLLanguageProcessor {

    public static String ESCAPE = "\\";
    public static String SELECT = "SELECT";
    public static String ASTERISK = "*";
    public static String DISTINCT = "DISTINCT";
    public static String WHERE = "WHERE";
    public static String FROM = "FROM";
    public static String DOT = ".";
    public static String AS = "AS";
    public static String AND = "AND";
    public static String JOIN = "INNER JOIN";
    public static String LIKE = "LIKE";
    public static String NOT_LIKE = "NOT LIKE";
    public static String ORDER_BY = "ORDER BY";
    public static String GROUP_BY = "GROUP BY";
    public static String ASCENDING = "ASCENDING";
    public static String DESCENDING = "DESCENDING";
    public static String BETWEEN = "BETWEEN";
    public static String IN = "IN";
    public static String ON = "ON";
    public static String OR = "OR";
    public static String UND = "UND";
    public static String NOT = "NOT";
    
    public static String LEFT_JOIN = "LEFT OUTER JOIN";
    public static String RIGHT_JOIN = "RIGHT OUTER JOIN";
    public static String FULL_OUTER_JOIN = "FULL OUTER JOIN";

    // to trace the function calls
    private static Tracer tracerInst = Tracer.getInstance();
    // store the error msg text
    private String errorMsgForException = "";
    public static final String PARAMDOT = "PARAM";

    private SQLLanguageProcessor() {}

    /**
     * Rewrites a query into one form that later tokenizing expects. Steps run in order, because
     * each one works on the output of the step before. Null or invalid input is returned
     * unchanged.
     */
    public static String getCanonicalSQL(String sql) {


        if (StringUtilities.isStringValid(sql)) {

            // The leading space lets the "\sParam" rule below also match a Param at the very
            // start.
            String internalSQL = " " + sql;

            // replace AND inside brackets by UND
            Pattern pattern = Pattern.compile("(\\([^\\(].+?[^\\)]\\))");
            
            Matcher matcher = pattern.matcher(internalSQL);
            StringBuffer buf = new StringBuffer();
            boolean found = false;

            while (found = matcher.find()) {
                String replaceStr = matcher.group();
                // Only the word AND is rewritten, so a column named BRAND keeps its name.
                replaceStr = replaceStr.replaceAll("\\b" + AND + "\\b", UND);
                matcher.appendReplacement(buf, Matcher.quoteReplacement(replaceStr));
            }
            matcher.appendTail(buf);
            internalSQL = buf.toString(); 
            
            // replace AND between a closing and an opening bracket by UND
            internalSQL = internalSQL.replaceAll("\\)(.+?)\\b" + AND + "\\b(.+?)\\(","\\)$1 " + UND + " $2\\(");

            // remove the quotes
            internalSQL = StringUtilities.removeQuotes(internalSQL);
            
            // remove the space before Param and convert Param to uppercase
            internalSQL = internalSQL.replaceAll("(\\sParam)|(\\sparam)","PARAM").replaceAll("(\\.Param)|(\\.param)",".PARAM");
            
            // date and time in the query string will be changed
            // canonical form is : {d 2010-12-16} -> 2010-12-16T00:00:00
            internalSQL = internalSQL.replaceAll("\\{d\\s(\\d{4}-\\d{2}-\\d{2})\\}", "$1T00:00:00");
            
            // canonical form is : {t 10:12:01} -> 1970-01-01T10:12:01
            internalSQL = internalSQL.replaceAll("\\{t\\s(\\d{2}\\:\\d{2}\\:\\d{2})\\}", "1970-01-01T$1");
            
            // canonical form is : {ts 2010-12-16 10:12:01} -> 2010-12-16T10:12:01
            internalSQL =
                    internalSQL.replaceAll("\\{ts\\s(\\d{4}-\\d{2}-\\d{2})\\s(\\d{2}\\:\\d{2}\\:\\d{2})\\}", "$1T$2");
            // there can be operators for which there are no spaces either on the left or right side of the operator
            // these pose a problem in tokenizing so add a space around them
            internalSQL = internalSQL.replaceAll("(\\w)([><=]|(?:>=)|(?:<=)|(?:<>)|(?:!=))(\\w)", "$1 $2 $3");
            
            // there can be parenthesis without spaces on either side of them
            // add a space around them
            internalSQL = internalSQL.replaceAll("\\((\\w)", "( $1").replaceAll("(\\w)\\)", "$1 )");
                return internalSQL.trim();
        }
        return sql;
    }


    
    public static boolean isNumber(String input) {
        // Accepts optional sign, digits with an optional point, and an optional exponent, such as
        // "-1.5e3", ".5" or "5.". A null input throws.
        return input.matches("^[+-]?(\\d*\\.?\\d+|\\d+\\.?\\d*)([eE][+-]?\\d+)?$");
    }

    
    /**
     * Converts an SQL LIKE pattern to a regex and uses find(), which is anchored by the ^ and $
     * added there. Invalid regexes give false rather than an exception.
     */
    public static boolean matches(String patternSQLString, String input, String escape) {
        tracerInst.traceDebug("SQLLanguageProcessor:Matching  " + input + " " + patternSQLString + "escaping " +
                              escape);
        String patternString = getRegExPatternForSQLPattern(patternSQLString, escape);
        if (patternString == null) {
            return false;
        } else {
            try {
                Pattern pattern =  Pattern.compile(patternString);
                Matcher matcher =  pattern.matcher(input);
                return matcher.find();
                    
            } catch (PatternSyntaxException psynex){
                return false;
            }
        }
    }
    
    /** 
     * checks if query starts with a select statement regular
     * expression is used to check if it starts with select
     * 
     * For now no support for begins with subquery
     * 
     * @param sql
     * @return true if query starts with select
     */
    public static boolean isSelectQuery(String sql) {
        // Input is trimmed and upper-cased with the English locale, so the match does not depend
        // on the default locale. Null sql throws.
        Pattern p =  Pattern.compile("^\\s*\\bSELECT\\b");
        Matcher matcher =  p.matcher(sql.trim().toUpperCase(Locale.ENGLISH));
        tracerInst.traceDebug("SQLLanguageProcessor:isSelectQuery");
        
        return matcher.find();
    }
    
    /**
     * Converts LIKE wildcards: _ becomes ".", % becomes ".*", and the result is anchored with ^
     * and $. For example, "a_b%" gives "^a.b.*$". The escape argument is not used, and other regex
     * metacharacters are passed through unquoted.
     */
    public static final String getRegExPatternForSQLPattern(String patternSQLString, String escape) {
        StringBuffer resu = new StringBuffer();
        tracerInst.traceDebug("SQLLanguageProcessor:getRegExPatternForSQLPattern");
        
        // to check whether _,% or both are present
        boolean patternpresent = false;

        if (patternSQLString.contains("_")) {
            resu.append(patternSQLString.replace("_", "."));
            patternpresent = true;
        }

        if (patternSQLString.contains("%")) {
            patternpresent = true;
            if (resu.length() == 0) {
                resu.append(patternSQLString.replace("%", ".*"));
            } else {
                int perIndex = resu.indexOf("%");
                while (perIndex >= 0) {
                    resu.replace(perIndex, perIndex + 1, ".*");
                    // Searching resumes two places on, just past the inserted ".*", so an inserted
                    // "*" is never scanned again.
                    perIndex = resu.indexOf("%", perIndex + 2);
                }
            }
        }


        if (!patternpresent) {
            // Here the whole input is appended; in the other branch it was already appended while
            // converting wildcards.
            resu.append(patternSQLString + "$");
        } else {
            resu.append("$");

        }

        tracerInst.traceDebug("SQLLanguageProcessor:getRegExPatternForSQLPattern:patternSQLString is " +
                              resu.toString());
        return "^" + resu;
    }
}
