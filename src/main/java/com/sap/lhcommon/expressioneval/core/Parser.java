/*
 * Turns expression text into a tree of ExpressionElement nodes by recursive descent over one
 * Tokenizer. parse reads the first token, then binary climbs precedence levels 1 to 6, each level
 * parsing its operands one level tighter, and past level 6 hands off to unary, which handles
 * prefix operators and ^ around primary. primary builds constants, groups, function calls through
 * call, keyword calls and references. Each method returns with the tokenizer on the first token it
 * has not consumed, which is how the caller sees what follows. Function and keyword names are
 * looked up in ExpressionLoader's registry while parsing.
 */
package com.sap.lhcommon.expressioneval.core;

import com.sap.lhcommon.exceptions.ParseException;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.core.elements.Constant;
import com.sap.lhcommon.expressioneval.core.elements.ExpressionElement;
import com.sap.lhcommon.expressioneval.core.elements.FunctionBase;
import com.sap.lhcommon.expressioneval.core.elements.FunctionCall;
import com.sap.lhcommon.expressioneval.core.elements.Operation;
import com.sap.lhcommon.expressioneval.core.elements.Reference;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses expression text into a tree of elements. From loosest to tightest binding: or (||),
 * and (&amp;&amp;), comparisons, &amp;, + -, * / %, unary - and !, ^ (right-associative);
 * parentheses group. A name followed by ( calls a registered function; a keyword's name or
 * true/false stands alone; any other name is a variable reference.
 */
public class Parser {

    private final Tokenizer tokens;

    private Parser(String text) {
        tokens = new Tokenizer(text);
    }

    /**
     * Parses the text; returns null when it holds no expression (only blanks or comments).
     *
     * @throws ParseException if the text is not a valid expression
     */
    public static ExpressionElement parse(String text) throws ParseException {
        Parser parser = new Parser(text == null ? "" : text);
        // Reads the first token; every method below expects a current token to be waiting.
        parser.tokens.next();
        if (parser.tokens.getKind() == Tokenizer.END) {
            return null;
        }
        ExpressionElement root = parser.binary(1);
        // Anything left after a complete expression is an error: for "1 2" the parse stops after 1
        // and reports the '2'.
        if (parser.tokens.getKind() != Tokenizer.END) {
            throw new ParseException("Unexpected '" + parser.tokens.getValue() + "' at position "
                    + parser.tokens.getStart() + " in " + text);
        }
        return root;
    }

    /** The current token as a binary operator in its canonical form, or null. */
    private String binaryOperator() {
        if (tokens.getKind() == Tokenizer.NAME) {
            String word = tokens.getValue();
            // The words and/or count as operators only without an XPath, so "and{/x}" stays a
            // reference.
            if (tokens.getXPath() == null && (word.equalsIgnoreCase("and") || word.equalsIgnoreCase("or"))) {
                return word.toLowerCase();
            }
            return null;
        }
        if (tokens.getKind() != Tokenizer.OPERATOR) {
            return null;
        }
        String op = tokens.getValue();
        if (op.equals("&&")) {
            return "and";
        }
        if (op.equals("||")) {
            return "or";
        }
        // Operators with no binary precedence, such as ")" or ",", give null, which ends the loop
        // in binary.
        return Operation.precedence(op) > 0 ? op : null;
    }

    /**
     * Parses operations whose operators bind at least as tightly as the given level.
     */
    private ExpressionElement binary(int level) throws ParseException {
        // Levels above 6 have no binary operators, so the operand is a unary expression.
        if (level > 6) {
            return unary();
        }
        ExpressionElement left = binary(level + 1);
        String op = binaryOperator();
        // Operators of the same level fold to the left: "a - b - c" becomes (a - b) - c. A tighter
        // operator was already consumed by the recursive call, and a looser one ends this loop so
        // an outer level can take it.
        while (op != null && Operation.precedence(op) == level) {
            tokens.next();
            left = new Operation(op, left, binary(level + 1));
            op = binaryOperator();
        }
        return left;
    }

    private ExpressionElement unary() throws ParseException {
        // Prefix operators nest by recursion, so "--x" and "!-x" parse.
        if (tokens.is("-") || tokens.is("!")) {
            String op = tokens.getValue();
            tokens.next();
            return new Operation(op, null, unary());
        }
        ExpressionElement base = primary();
        // The right side of ^ is parsed by unary, so "2^3^2" is 2^(3^2), "2^-1" is allowed, and
        // "-2^2" is -(2^2).
        if (tokens.is("^")) {
            tokens.next();
            return new Operation("^", base, unary());
        }
        return base;
    }

    private ExpressionElement primary() throws ParseException {
        int kind = tokens.getKind();
        String value = tokens.getValue();
        if (kind == Tokenizer.NUMBER) {
            tokens.next();
            try {
                // Text with no '.', 'e' or 'E' becomes a Long, so "3" is whole and "3.0" is a
                // Double.
                if (value.indexOf('.') < 0 && value.indexOf('e') < 0 && value.indexOf('E') < 0) {
                    return new Constant(Long.valueOf(value));
                }
                return new Constant(Double.valueOf(value));
            } catch (NumberFormatException e) {
                // The tokenizer allows several dots, so "1.2.3" fails here; so does a whole number
                // too big for a long.
                throw new ParseException("Invalid number " + value);
            }
        }
        if (kind == Tokenizer.STRING) {
            tokens.next();
            return new Constant(value);
        }
        if (tokens.is("(")) {
            tokens.next();
            ExpressionElement inner = binary(1);
            expect(")");
            return inner;
        }
        if (kind == Tokenizer.NAME) {
            String xpath = tokens.getXPath();
            tokens.next();
            // The token after the name is already current here, so a following "(" marks a call.
            if (xpath == null && tokens.is("(")) {
                return call(value);
            }
            if (xpath == null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
                return new Constant(Boolean.valueOf(value.equalsIgnoreCase("true")));
            }
            // Looked up whatever the XPath, but only a keyword without an XPath becomes a call
            // with no arguments.
            FunctionBase keyword = ExpressionLoader.getFunction(value);
            if (xpath == null && keyword != null && keyword.isKeyword()) {
                return new FunctionCall(keyword, new ExpressionElement[0]);
            }
            return new Reference(value, xpath);
        }
        if (kind == Tokenizer.END) {
            throw new ParseException("Unexpected end of expression");
        }
        throw new ParseException("Unexpected '" + value + "' at position " + tokens.getStart());
    }

    private ExpressionElement call(String name) throws ParseException {
        FunctionBase function = ExpressionLoader.getFunction(name);
        // A keyword cannot be called with parentheses.
        if (function == null || function.isKeyword()) {
            throw new ParseException("Unknown function " + name);
        }
        // Consumes the "(" that primary saw.
        tokens.next();
        List<ExpressionElement> args = new ArrayList<ExpressionElement>();
        if (!tokens.is(")")) {
            args.add(binary(1));
            while (tokens.is(",")) {
                tokens.next();
                args.add(binary(1));
            }
        }
        expect(")");
        // The count is checked only after ")" is read, so a wrong count is reported with the
        // function's prototype rather than as a syntax error.
        if (args.size() != function.getParameterCount()) {
            throw new ParseException("Function " + function.getPrototype() + " takes " + function.getParameterCount()
                    + " argument(s), not " + args.size());
        }
        return new FunctionCall(function, args.toArray(new ExpressionElement[args.size()]));
    }

    private void expect(String op) throws ParseException {
        if (!tokens.is(op)) {
            throw new ParseException("Expected '" + op + "' at position " + tokens.getStart());
        }
        tokens.next();
    }
}
