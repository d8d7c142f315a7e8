package com.sap.lhcommon.expressioneval.core.elements;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.expressioneval.ActionObjects;

import java.util.Calendar;

/**
 * An operator applied to one operand (- and !) or two. The rules:
 * <ul>
 * <li>+ - * % work on numbers (text that holds a number counts as one); two whole numbers give a
 * whole number, anything else a double. / and ^ always give a double, so dividing by zero gives
 * an infinite value or NaN. In LegacyMode, + joins the operands as text when one is not a
 * number.</li>
 * <li>&amp; joins the operands as text (a null operand adds nothing).</li>
 * <li>== != &lt; &gt; &lt;= &gt;= compare numbers as numbers, dates as dates, booleans as
 * booleans and everything else as text (case-sensitive).</li>
 * <li>and, or (also &amp;&amp;, ||) and ! work on booleans; the right operand of and/or is only
 * evaluated when it decides the result.</li>
 * </ul>
 */
public class Operation extends ExpressionElement {

    private final String operator;
    private final ExpressionElement left;
    private final ExpressionElement right;

    /**
     * @param operator the operator in its canonical form (and, or, ==, +, ...); a unary
     *            operation has no left operand
     * @param left the left operand, null for a unary operation
     * @param right the (only) right operand
     */
    public Operation(String operator, ExpressionElement left, ExpressionElement right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /**
     * Returns the binding strength of a binary operator: or 1, and 2, comparisons 3, &amp; 4,
     * + - 5, * / % 6, ^ 8; 0 if it is not one.
     */
    public static int precedence(String op) {
        if (op.equals("or")) {
            return 1;
        }
        if (op.equals("and")) {
            return 2;
        }
        if (op.equals("==") || op.equals("!=") || op.equals("<") || op.equals(">") || op.equals("<=")
                || op.equals(">=")) {
            return 3;
        }
        if (op.equals("&")) {
            return 4;
        }
        if (op.equals("+") || op.equals("-")) {
            return 5;
        }
        if (op.equals("*") || op.equals("/") || op.equals("%")) {
            return 6;
        }
        if (op.equals("^")) {
            return 8;
        }
        return 0;
    }

    /** The binding strength of this node when it is an operand: unary operations bind as 7. */
    private int strength() {
        return left == null ? 7 : precedence(operator);
    }

    public VariantData evaluate(ActionObjects variables, NamedSet<NamedVariantData> settings)
            throws EvaluationException, DataConversionException {
        if (left == null) {
            VariantData v = right.evaluate(variables, settings);
            if (operator.equals("!")) {
                return new VariantData(!v.booleanValue());
            }
            if (isIntegral(v)) {
                return whole(-v.longValue().longValue());
            }
            return new VariantData(-v.doubleValue().doubleValue());
        }
        VariantData a = left.evaluate(variables, settings);
        if (operator.equals("and")) {
            return new VariantData(a.booleanValue() && right.evaluate(variables, settings).booleanValue());
        }
        if (operator.equals("or")) {
            return new VariantData(a.booleanValue() || right.evaluate(variables, settings).booleanValue());
        }
        VariantData b = right.evaluate(variables, settings);
        if (operator.equals("&")) {
            return new VariantData(text(a) + text(b));
        }
        if (precedence(operator) == 3) {
            int c = compare(a, b);
            if (operator.equals("==")) {
                return new VariantData(c == 0);
            }
            if (operator.equals("!=")) {
                return new VariantData(c != 0);
            }
            if (operator.equals("<")) {
                return new VariantData(c < 0);
            }
            if (operator.equals(">")) {
                return new VariantData(c > 0);
            }
            if (operator.equals("<=")) {
                return new VariantData(c <= 0);
            }
            return new VariantData(c >= 0);
        }
        if (operator.equals("+") && isSet(settings, "LegacyMode") && !(isNumeric(a) && isNumeric(b))) {
            return new VariantData(text(a) + text(b));
        }
        return arithmetic(a, b);
    }

    private VariantData arithmetic(VariantData a, VariantData b) throws DataConversionException, EvaluationException {
        boolean integral = isIntegral(a) && isIntegral(b);
        if (integral && !operator.equals("/") && !operator.equals("^")) {
            long x = a.longValue().longValue();
            long y = b.longValue().longValue();
            if (operator.equals("+")) {
                return whole(x + y);
            }
            if (operator.equals("-")) {
                return whole(x - y);
            }
            if (operator.equals("*")) {
                return whole(x * y);
            }
            if (y != 0) {
                return whole(x % y);
            }
        }
        double x = a.doubleValue().doubleValue();
        double y = b.doubleValue().doubleValue();
        if (operator.equals("+")) {
            return new VariantData(x + y);
        }
        if (operator.equals("-")) {
            return new VariantData(x - y);
        }
        if (operator.equals("*")) {
            return new VariantData(x * y);
        }
        if (operator.equals("/")) {
            return new VariantData(x / y);
        }
        if (operator.equals("%")) {
            return new VariantData(x % y);
        }
        if (operator.equals("^")) {
            return new VariantData(Math.pow(x, y));
        }
        throw new EvaluationException("Unknown operator " + operator);
    }

    /**
     * Compares two values: as numbers when both are numeric, as dates when one is a date, as
     * booleans when one is a boolean, else as text (null as "").
     */
    private static int compare(VariantData a, VariantData b) throws DataConversionException {
        if (isNumeric(a) && isNumeric(b)) {
            if (isIntegral(a) && isIntegral(b)) {
                return a.longValue().compareTo(b.longValue());
            }
            return Double.compare(a.doubleValue().doubleValue(), b.doubleValue().doubleValue());
        }
        if (!a.isNull() && !b.isNull()) {
            if (a.getType() == VariantDataTypes.CALENDAR || b.getType() == VariantDataTypes.CALENDAR) {
                Calendar x = a.calendarValue();
                Calendar y = b.calendarValue();
                return Long.valueOf(x.getTimeInMillis()).compareTo(Long.valueOf(y.getTimeInMillis()));
            }
            if (a.getType() == VariantDataTypes.BOOLEAN || b.getType() == VariantDataTypes.BOOLEAN) {
                return Boolean.valueOf(a.booleanValue()).compareTo(Boolean.valueOf(b.booleanValue()));
            }
        }
        return text(a).compareTo(text(b));
    }

    private static String text(VariantData v) throws DataConversionException {
        String s = v.stringValue();
        return s == null ? "" : s;
    }

    private static VariantData whole(long value) {
        return value == (int) value ? new VariantData((int) value) : new VariantData(value);
    }

    /**
     * Tells whether a value is a number, or text that holds one.
     */
    static boolean isNumeric(VariantData v) {
        VariantDataTypes type = v.getType();
        if (type == VariantDataTypes.DOUBLE || type == VariantDataTypes.FLOAT) {
            return true;
        }
        if (isIntegral(v)) {
            return true;
        }
        if (type == VariantDataTypes.STRING) {
            try {
                String s = v.stringValue().trim();
                Double.parseDouble(s);
                // NaN, Infinity and suffixes such as 1d are not numbers here
                return !Character.isLetter(s.charAt(s.length() - 1));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Tells whether a value is a whole number, or text that holds one.
     */
    static boolean isIntegral(VariantData v) {
        VariantDataTypes type = v.getType();
        if (type == VariantDataTypes.INTEGER || type == VariantDataTypes.LONG || type == VariantDataTypes.SHORT
                || type == VariantDataTypes.BYTE) {
            return true;
        }
        if (type == VariantDataTypes.STRING) {
            try {
                Long.parseLong(v.stringValue().trim());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void render(StringBuilder sb) {
        if (left == null) {
            sb.append(operator);
            renderOperand(sb, right, right instanceof Operation && ((Operation) right).left != null);
            return;
        }
        int p = precedence(operator);
        boolean rightAssociative = operator.equals("^");
        renderOperand(sb, left, left instanceof Operation
                && (((Operation) left).strength() < p || (rightAssociative && ((Operation) left).strength() == p)));
        sb.append(' ').append(operator).append(' ');
        renderOperand(sb, right, right instanceof Operation
                && (((Operation) right).strength() < p || (!rightAssociative && ((Operation) right).strength() == p)));
    }

    private static void renderOperand(StringBuilder sb, ExpressionElement operand, boolean parentheses) {
        if (parentheses) {
            sb.append('(');
        }
        operand.render(sb);
        if (parentheses) {
            sb.append(')');
        }
    }
}
