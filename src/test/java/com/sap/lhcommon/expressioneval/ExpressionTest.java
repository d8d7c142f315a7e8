/*
 * Checks the expression language end to end. Each case loads a text with ExpressionLoader.load and
 * evaluates the parsed expression against an ActionObjects source of variables. Some cases also
 * pass a NamedSet of settings, which switch behaviour such as joining text with + or the shape of
 * XPath results. The eval helper lets exceptions propagate, so a wrong result fails the test,
 * while failure hands back the exception so a test can assert its class.
 */
package com.sap.lhcommon.expressioneval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.exceptions.ParseException;
import com.sap.lhcommon.expressioneval.core.elements.FunctionBase;
import com.sap.lhcommon.xml.XMLDataType;

import org.junit.jupiter.api.Test;

class ExpressionTest {

    /**
     * Evaluates without settings; any parse or evaluation exception fails the calling test.
     */
    private static VariantData eval(String text, ActionObjects values) throws Exception {
        return ExpressionLoader.load(text).evaluate(values);
    }

    /** Returns the exception that loading and evaluating the text throws, or null. */
    private static Exception failure(String text, ActionObjects values, NamedSet<NamedVariantData> settings) {
        try {
            // Both load and evaluate sit inside the try, so a ParseException from loading and an
            // EvaluationException from evaluating are both returned rather than thrown.
            ExpressionLoader.load(text).evaluate(values, settings);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Test
    void operatorsFollowPrecedenceAndTypes() throws Exception {
        NamedValues none = new NamedValues();
        // Multiplication binds tighter than addition: 3 * 4 = 12, then 2 + 12 = 14, while the
        // parentheses on the next line give 5 * 4 = 20.
        assertEquals(14, eval("2 + 3 * 4", none).intValue().intValue());
        assertEquals(20, eval("(2 + 3) * 4", none).intValue().intValue());
        assertEquals(VariantDataTypes.INTEGER, eval("7 - 2", none).getType());
        // Dividing two integers yields the double 3.5, while subtracting integers keeps the
        // INTEGER type.
        assertEquals(3.5, eval("7 / 2", none).doubleValue().doubleValue());
        // Unary minus applies after the power: -(2 ^ 2) = -4.0, not (-2) ^ 2 = 4.
        assertEquals(-4.0, eval("-2 ^ 2", none).doubleValue().doubleValue());
        assertEquals(1, eval("7 % 3", none).intValue().intValue());
        // Division by zero gives infinity instead of throwing.
        assertTrue(Double.isInfinite(eval("1 / 0", none).doubleValue().doubleValue()));
        assertTrue(eval("1 < 2 and 3 >= 3 && !(2 == 3)", none).booleanValue());
        // The text "10" compares equal to the number 10, so the or is true even though 1 > 2 is
        // false.
        assertTrue(eval("1 > 2 or \"10\" == 10", none).booleanValue());
        assertTrue(eval("\"abc\" < \"abd\"", none).booleanValue());
        // Addition binds tighter than &: 1 + 2 = 3 is joined to the unescaped text a"b and a
        // space, giving a"b 3.
        assertEquals("a\"b 3", eval("\"a\\\"b \" & 1 + 2", none).stringValue());
        // getExpressionString rebuilds the text from the parsed tree: spacing is normalised,
        // single quotes become double quotes, and the comment is dropped.
        assertEquals("2 * (3 + 4) & \"x\"", ExpressionLoader.load("2*(3+4)&'x' /* note */").getExpressionString(1));
    }

    @Test
    void plusJoinsTextOnlyInLegacyMode() throws Exception {
        NamedSet<NamedVariantData> legacy = new NamedSet<NamedVariantData>();
        legacy.add(new NamedVariantData("LegacyMode", true));
        assertEquals("ab", ExpressionLoader.load("\"a\" + \"b\"").evaluate(new NamedValues(), legacy).stringValue());
        // Without the LegacyMode setting, + on two texts is an error, so the same text that joined
        // to ab above now fails.
        assertTrue(failure("\"a\" + \"b\"", new NamedValues(), null) != null);
    }

    @Test
    void referencesReadVariablesAndXPath() throws Exception {
        NamedValues values = new NamedValues();
        values.addVariable("Local.i", new VariantData(2));
        values.addVariable("Value", new VariantData("5"));
        values.addVariable("Transaction.Doc", new VariantData(new XMLDataType(
                "<Rows xmlns=\"urn:r\"><Row><V>a</V></Row><Row><V>b</V></Row></Rows>")));
        NamedValues linked = new NamedValues();
        // The expressions are evaluated against linked, which has no variables of its own, so each
        // reference below is resolved through the linked values.
        linked.link(values);

        // Value holds the text "5", which is converted to a number: 5 * 2 = 10.
        assertEquals(10, eval("Value * Local.i", linked).intValue().intValue());
        // #Local.i# inserts the variable into the XPath, giving Row[2], the second row with V = b;
        // the document's default namespace is reached through the prefix ns1.
        assertEquals("b", eval("Transaction.Doc{/ns1:Rows/ns1:Row[#Local.i#]/ns1:V}", linked).stringValue());
        assertEquals(2.0, eval("Transaction.Doc{count(//ns1:Row)}", linked).doubleValue().doubleValue());
        // A path that matches nothing gives a null value rather than an error.
        assertTrue(eval("Transaction.Doc{/ns1:Rows/ns1:Missing}", linked).isNull());

        NamedSet<NamedVariantData> asNode = new NamedSet<NamedVariantData>();
        asNode.add(new NamedVariantData("ForceXPathResultAsNode", true));
        // With ForceXPathResultAsNode the second Row element itself comes back, not its text.
        VariantData node = ExpressionLoader.load("Transaction.Doc{/ns1:Rows/ns1:Row[2]}").evaluate(linked, asNode);
        assertEquals("Row", node.xmlValue().getNode().getLocalName());
        NamedSet<NamedVariantData> all = new NamedSet<NamedVariantData>();
        all.add(new NamedVariantData("ForceSingleXPathResult", false));
        // Setting ForceSingleXPathResult to false returns every match as a LIST, so index 1 is the
        // second V.
        VariantData list = ExpressionLoader.load("Transaction.Doc{//ns1:V}").evaluate(linked, all);
        assertEquals(VariantDataTypes.LIST, list.getType());
        assertEquals("b", list.listValue().get(1).stringValue());

        assertTrue(failure("Local.unknown + 1", linked, null) instanceof EvaluationException);
        // A malformed XPath inside braces loads but fails at evaluation; ForceXPathErrorsToEmpty
        // below turns that failure into an empty text.
        assertTrue(failure("Transaction.Doc{/ns1:Rows[}", linked, null) instanceof EvaluationException);
        NamedSet<NamedVariantData> toEmpty = new NamedSet<NamedVariantData>();
        toEmpty.add(new NamedVariantData("ForceXPathErrorsToEmpty", true));
        assertEquals("", ExpressionLoader.load("Transaction.Doc{/ns1:Rows[}").evaluate(linked, toEmpty).stringValue());
    }

    @Test
    void functionsAndKeywords() throws Exception {
        // Registers a function named twice with one parameter that repeats its text; the
        // upper-case call below shows that names are matched regardless of case.
        ExpressionLoader.addFunction(new FunctionBase("twice", new String[] {"value"}, false) {
            public VariantData evaluate(VariantData[] params, ActionObjects variables,
                    NamedSet<NamedVariantData> settings) throws ExpressionException, DataConversionException {
                return new VariantData(params[0].stringValue() + params[0].stringValue());
            }
        });
        assertEquals("abab", eval("TWICE(\"ab\")", null).stringValue());
        // getPrototypes lists a function with its parameter names and a keyword such as datenow by
        // its bare name.
        assertTrue(ExpressionLoader.getPrototypes(7).contains("twice(value)"));
        assertTrue(ExpressionLoader.getPrototypes(7).contains("datenow"));
        // random draws a value, so twenty draws check that each stays within the inclusive range 1
        // to 3.
        for (int i = 0; i < 20; i++) {
            int r = eval("random(1, 3)", null).intValue().intValue();
            assertTrue(r >= 1 && r <= 3);
        }
        assertEquals(VariantDataTypes.CALENDAR, eval("datenow", null).getType());
        // A call with the wrong number of arguments, or to an unknown name, is rejected while
        // loading as a ParseException.
        assertTrue(failure("random(1)", null, null) instanceof ParseException);
        assertTrue(failure("nosuch(1)", null, null) instanceof ParseException);
    }

    @Test
    void malformedExpressionsAreRejected() throws Exception {
        // Each text is incomplete or has two operands with no operator, and each is rejected at
        // load.
        assertTrue(failure("1 +", null, null) instanceof ParseException);
        assertTrue(failure("(1 + 2", null, null) instanceof ParseException);
        assertTrue(failure("\"open", null, null) instanceof ParseException);
        assertTrue(failure("1 2", null, null) instanceof ParseException);
        assertTrue(failure("Local.x{/a", null, null) instanceof ParseException);
        // A text holding only whitespace and a comment loads to a null expression instead of a
        // parse error.
        assertTrue(ExpressionLoader.load("  /* nothing */ ").isNull());
        assertFalse(ExpressionLoader.load("1").isNull());
    }
}
