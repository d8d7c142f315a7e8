package com.sap.lhcommon.expressioneval.core;

import com.sap.lhcommon.exceptions.ParseException;

/**
 * Splits expression text into tokens: numbers; strings in double or single quotes, in which a
 * backslash takes the next character as it is (\" and \\); names, which may hold dots and may
 * be followed by an XPath in braces (Local.x{/a/b}); the operators and words and, or, and the
 * punctuation ( ) ,. Comments in slash-star form are skipped.
 */
public class Tokenizer {

    /** Token kinds. */
    public static final int END = 0;
    public static final int NUMBER = 1;
    public static final int STRING = 2;
    public static final int NAME = 3;
    public static final int OPERATOR = 4;

    private static final String[] OPERATORS = {"&&", "||", "==", "!=", "<=", ">=", "+", "-", "*", "/", "%", "^", "&",
            "!", "<", ">", "(", ")", ","};

    private final String text;
    private int pos;

    /** The kind of the current token. */
    private int kind;
    /** The current token: the operator, the name, the string's content or the number's text. */
    private String value;
    /** The XPath of the current name, or null. */
    private String xpath;
    /** Where the current token starts. */
    private int start;

    public Tokenizer(String text) {
        this.text = text;
    }

    /**
     * Tells whether a character opens or closes a string.
     */
    public static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    public int getKind() {
        return kind;
    }

    public String getValue() {
        return value;
    }

    public String getXPath() {
        return xpath;
    }

    public int getStart() {
        return start;
    }

    /**
     * Tells whether the current token is the given operator or punctuation.
     */
    public boolean is(String op) {
        return kind == OPERATOR && value.equals(op);
    }

    /**
     * Moves to the next token.
     *
     * @throws ParseException on a character that starts no token, an unclosed string, comment
     *             or XPath
     */
    public void next() throws ParseException {
        skipBlanks();
        start = pos;
        xpath = null;
        if (pos >= text.length()) {
            kind = END;
            value = "";
            return;
        }
        char c = text.charAt(pos);
        if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
            readNumber();
        } else if (isQuote(c)) {
            readString(c);
        } else if (Character.isLetter(c) || c == '_' || c == '$') {
            readName();
        } else {
            for (String op : OPERATORS) {
                if (text.startsWith(op, pos)) {
                    kind = OPERATOR;
                    value = op;
                    pos += op.length();
                    return;
                }
            }
            throw new ParseException("Unexpected character '" + c + "' at position " + pos);
        }
    }

    private void skipBlanks() throws ParseException {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) {
                pos++;
            } else if (text.startsWith("/*", pos)) {
                int end = text.indexOf("*/", pos + 2);
                if (end < 0) {
                    throw new ParseException("Unclosed comment at position " + pos);
                }
                pos = end + 2;
            } else {
                return;
            }
        }
    }

    private void readNumber() {
        int begin = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int exp = pos + 1;
            if (exp < text.length() && (text.charAt(exp) == '+' || text.charAt(exp) == '-')) {
                exp++;
            }
            if (exp < text.length() && Character.isDigit(text.charAt(exp))) {
                pos = exp;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
        }
        kind = NUMBER;
        value = text.substring(begin, pos);
    }

    private void readString(char quote) throws ParseException {
        StringBuilder sb = new StringBuilder();
        int begin = pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                sb.append(text.charAt(pos++));
            } else if (c == quote) {
                kind = STRING;
                value = sb.toString();
                return;
            } else {
                sb.append(c);
            }
        }
        throw new ParseException("Unclosed string at position " + begin);
    }

    private void readName() throws ParseException {
        int begin = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
                pos++;
            } else {
                break;
            }
        }
        kind = NAME;
        value = text.substring(begin, pos);
        int look = pos;
        while (look < text.length() && Character.isWhitespace(text.charAt(look))) {
            look++;
        }
        if (look < text.length() && text.charAt(look) == '{') {
            // the XPath runs to the matching brace; braces may nest inside #expression# parts
            int depth = 0;
            for (int i = look; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    xpath = text.substring(look + 1, i).trim();
                    pos = i + 1;
                    return;
                }
            }
            throw new ParseException("Unclosed XPath in " + value + " at position " + look);
        }
    }
}
