package com.sap.hana.mii.util.sql;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class provides methods to parse SQL languages
 */
public final class SQLLanguageProcessor {
    public static String ESCAPE = "\\";
    public static String SELECT = "SELECT";
    public static String ASTERISK = "*";
    public static String DISTINCT = "DISTINCT";
    public static String WHERE = "WHERE";
    public static String LIMIT = "LIMIT";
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

    public static final String PARAMDOT = "PARAM";

    private SQLLanguageProcessor() {
        // no need to initialize this class
    }

    /**
     * Returns the input unchanged when StringUtilities.isStringValid rejects it.
     */
    public static String getCanonicalSQL(String sql) {
        if (StringUtilities.isStringValid(sql)) {
            // internally prefix with a space
            String internalSQL = " " + sql;

            // replace AND of BETWEEN with UND
            Pattern pattern = Pattern.compile("BETWEEN(.*)AND");
            Matcher matcher = pattern.matcher(internalSQL);
            if (internalSQL.matches("(.*BETWEEN)(.*)AND(.*)")) {
                // The leading ".*" is greedy, so only the last BETWEEN and the first AND after it
                // are affected; "a BETWEEN 1 AND 2" becomes "a BETWEEN 1 UND 2".
                internalSQL = internalSQL.replaceAll("(.*BETWEEN)(.*?)AND(.*)", "$1$2UND$3");
            }

            // rebuild the string match by match over the parenthesized terms
            pattern = Pattern.compile("(\\([^\\(].+?[^\\)]\\))");
            matcher = pattern.matcher(internalSQL);
            // Each match is appended as its own literal replacement, so the result matches the input.
            StringBuffer buf = new StringBuffer();
            while (matcher.find()) {
                String replaceStr = matcher.group();
                matcher.appendReplacement(buf, Matcher.quoteReplacement(replaceStr));
            }
            matcher.appendTail(buf);
            internalSQL = buf.toString();

            // remove all double and single quotes
            internalSQL = StringUtilities.removeQuotes(internalSQL);

            // replace param with PARAM
            internalSQL = internalSQL.replaceAll("(\\sParam)|(\\sparam)", "PARAM").replaceAll("(\\.Param)|(\\.param)", ".PARAM");

            // replace ISO date macros
            internalSQL = internalSQL.replaceAll("\\{d\\s(\\d{4}-\\d{2}-\\d{2})\\}", "$1T00:00:00");
            // Time-only literals are anchored to 1970-01-01, so {t 12:30:00} becomes
            // 1970-01-01T12:30:00.
            internalSQL = internalSQL.replaceAll("\\{t\\s(\\d{2}\\:\\d{2}\\:\\d{2})\\}", "1970-01-01T$1");
            internalSQL = internalSQL.replaceAll("\\{ts\\s(\\d{4}-\\d{2}-\\d{2})\\s(\\d{2}\\:\\d{2}\\:\\d{2})\\}", "$1T$2");

            // insert spaces between words and > < = >= <= <> !=
            internalSQL = internalSQL.replaceAll("(\\w)([><=]|(?:>=)|(?:<=)|(?:<>)|(?:!=))(\\w)", "$1 $2 $3");

            // get substring starting from WHERE clause
            int whereIndex = internalSQL.indexOf(WHERE);
            if (whereIndex > -1) {
                String whereString = internalSQL.substring(whereIndex);

                // get parentheses substring until WHERE clause
                internalSQL = internalSQL.substring(0, whereIndex).replaceAll("\\((\\w)", "( $1").replaceAll("(\\w)\\)", "$1 )");

                // finally replace parentheses
                internalSQL = internalSQL.replaceAll("\\(", "").replaceAll("\\)", "");

                // concatenate with rest
                internalSQL = internalSQL.concat(whereString);
            }
            else {
                // space out parentheses
                internalSQL = internalSQL.replaceAll("\\((\\w)", "( $1").replaceAll("(\\w)\\)", "$1 )");

                // and remove all parentheses
                internalSQL = internalSQL.replaceAll("\\(", "").replaceAll("\\)", "");
            }

            // finally trim
            return internalSQL.trim();

        }
        return sql;
    }

    public static boolean isNumber(String input) {
        // Accepts forms such as "5", "-.5", "5." and "1e10"; an empty string fails and null
        // throws.
        return input.matches("^[+-]?(\\d*\\.?\\d+|\\d+\\.?\\d*)([eE][+-]?\\d+)?$");
    }

    /**
     * Uses find, but the generated pattern is anchored with ^ and $, so the whole input must
     * match.
     */
    public static boolean matches(String patternSQLString, String input, String escape) {
        String patternString = getRegExPatternForSQLPattern(patternSQLString, escape);
        if (patternString == null) {
            return false;
        }
        try {
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(input);
            return matcher.find();
        }
        catch (PatternSyntaxException psynex) {
            return false;
        }
    }

    /**
     * param sql:the sql-Query
     * 
     * @return true if the query begins with Select, otherwise false
     */
    public static boolean isSelectQuery(String sql) {
        // The upper-casing happens first, so "select" in any case counts.
        Pattern p = Pattern.compile("^\\s*\\bSELECT\\b");
        Matcher matcher = p.matcher(sql.trim().toUpperCase(Locale.ENGLISH));
        return matcher.find();
    }

    /**
     * Converts a SQL pattern string to a regular expression pattern string. The
     * method ignores the escape character.
     * 
     * @param patternSQLString
     * @param escape
     * @return the regular expression pattern string
     */
    public static final String getRegExPatternForSQLPattern(String patternSQLString, String escape) {

        StringBuffer resu = new StringBuffer();
        boolean patternpresent = false;
        // Other regex metacharacters in the pattern, and the escape argument, are passed through
        // unchanged.
        if (patternSQLString.contains("_")) {
            // replace "_" by "."
            resu.append(patternSQLString.replace("_", "."));
            patternpresent = true;
        }
        if (patternSQLString.contains("%")) {
            patternpresent = true;
            if (resu.length() == 0) {
                resu.append(patternSQLString.replace("%", ".*"));
            }
            else {
                // Only the first "%" is replaced when "_" is also present, so "a_%b%" becomes
                // "^a..*b%$".
                int perIndex = resu.indexOf("%");
                // replace "%" by ".*"
                resu.replace(perIndex, perIndex + 1, ".*");
            }
        }

        if (!patternpresent) {// no pattern is present in input string
            resu.append(patternSQLString + "$");
        }
        else {
            resu.append("$");
        }
        // add "^" at start
        return "^" + resu;
    }
}
