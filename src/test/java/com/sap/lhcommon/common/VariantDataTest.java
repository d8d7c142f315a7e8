/*
 * Checks VariantData conversions with JUnit 5: values are built from text, numbers, calendars,
 * lists, maps, binary and password data, read back as other types and compared, while bad input
 * must raise DataConversionException. The tests share no state, so they can run in any order.
 */
package com.sap.lhcommon.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.Calendar;

import com.sap.lhcommon.exceptions.DataConversionException;

import org.junit.jupiter.api.Test;

/**
 * Conversions of VariantData between its types, and the DataConversionException where a value
 * cannot be converted.
 */
class VariantDataTest {

    @Test
    void textNumbersAndBooleansConvert() throws Exception {
        // "42" reads as both integer 42 and double 42.0.
        VariantData text = new VariantData("42");
        assertEquals(42, text.intValue().intValue());
        assertEquals(42.0, text.doubleValue().doubleValue());
        // a double narrows to an integer by truncation
        assertEquals(3, new VariantData(3.7).intValue().intValue());
        assertEquals("42", new VariantData(42).stringValue());
        assertTrue(new VariantData("TRUE").booleanValue());
        // 0 reads as false and 2.5 as true, and true reads back as integer 1.
        assertFalse(new VariantData(0).booleanValue());
        assertTrue(new VariantData(2.5).booleanValue());
        assertEquals(1, new VariantData(true).intValue().intValue());
    }

    @Test
    void datesConvertInTheXmlFormat() throws Exception {
        // Calendar months are zero-based, so January is checked against the constant rather than
        // 1.
        Calendar cal = new VariantData("2020-01-02T03:04:05").calendarValue();
        assertEquals(2020, cal.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
        assertEquals(5, cal.get(Calendar.SECOND));
        assertEquals("2020-01-02T03:04:05", new VariantData(cal).stringValue());
        // As a long a calendar gives its epoch milliseconds, and a long turns back into the same
        // instant.
        assertEquals(cal.getTimeInMillis(), new VariantData(cal).longValue().longValue());
        assertEquals(cal.getTimeInMillis(), new VariantData(cal.getTimeInMillis()).calendarValue().getTimeInMillis());
    }

    @Test
    void xmlConvertsThroughItsText() throws Exception {
        VariantData xml = new VariantData("<a><b>7</b></a>");
        // Parses the text in place into an XML value; the int read below comes from the element
        // text 7.
        assertTrue(xml.changePrimaryType(VariantDataTypes.XML, true));
        assertEquals("a", xml.xmlValue().getDocument().getDocumentElement().getNodeName());
        assertEquals(7, xml.intValue().intValue());
        assertTrue(xml.stringValue().contains("<b>7</b>"));
    }

    @Test
    void listsMapsBinaryAndPasswordsConvert() throws Exception {
        // Comma-separated text splits into three entries with "y" at index 1, and a list joins
        // back with commas, so [1, 2] gives "1,2".
        VariantData list = new VariantData("x,y,z");
        assertEquals(3, list.listValue().size());
        assertEquals("y", list.listValue().get(1).stringValue());
        assertEquals("1,2", new VariantData(Arrays.asList(1, 2)).stringValue());
        // "a=1,b=2" reads as a map in which "b" holds a value whose int is 2.
        assertEquals(2, new VariantData("a=1,b=2").mapValue().get("b").intValue().intValue());
        VariantData binary = new VariantData(new BinaryData("hi".getBytes("UTF-8")));
        // Binary data is written as Base64: the bytes of "hi" give "aGk=", and that text reads
        // back to "hi".
        assertEquals("aGk=", binary.stringValue());
        assertEquals("hi", new String(new VariantData("aGk=").binaryValue().getData(), "UTF-8"));
        assertEquals("secret", new VariantData("secret").passwordValue().getValue());
    }

    /** Asserts that reading the value as the type raises DataConversionException. */
    private static void assertConversionFails(VariantData value, VariantDataTypes type) {
        // The fail call throws an assertion error, which the catch below does not take, so a read
        // that does not throw fails the test.
        try {
            value.getObjectByType(type);
            fail(value + " read as " + type);
        } catch (DataConversionException e) {
            // expected
        }
    }

    @Test
    void badInputRaisesDataConversionException() throws Exception {
        assertConversionFails(new VariantData("abc"), VariantDataTypes.INTEGER);
        assertConversionFails(new VariantData("maybe"), VariantDataTypes.BOOLEAN);
        assertConversionFails(new VariantData("yesterday"), VariantDataTypes.CALENDAR);
        assertConversionFails(new VariantData("<a>"), VariantDataTypes.XML);
        // 300 lies outside the byte range of -128 to 127.
        assertConversionFails(new VariantData(300), VariantDataTypes.BYTE);
        assertConversionFails(new VariantData("a,b"), VariantDataTypes.MAP);
        assertConversionFails(new VariantData(true), VariantDataTypes.CALENDAR);
        try {
            VariantData.createVariantDataByType(VariantDataTypes.DOUBLE, "x");
            fail("x created as a double");
        } catch (DataConversionException e) {
            // expected
        }
    }

    @Test
    void changePrimaryTypeConvertsOrReportsFailure() throws Exception {
        VariantData value = new VariantData("12");
        assertTrue(value.changePrimaryType(VariantDataTypes.LONG, true));
        assertEquals(VariantDataTypes.LONG, value.getType());

        VariantData text = new VariantData("abc");
        // without force a failed conversion leaves the value as it was
        assertFalse(text.changePrimaryType(VariantDataTypes.INTEGER, false));
        assertEquals(VariantDataTypes.STRING, text.getType());
        assertEquals("abc", text.stringValue());
        try {
            // With force set, the same change throws instead of returning false.
            text.changePrimaryType(VariantDataTypes.INTEGER, true);
            fail("abc changed to an integer");
        } catch (DataConversionException e) {
            // expected
        }
    }

    @Test
    void textWithDefaultFallsBackWhenItCannotBeRead() throws Exception {
        assertEquals(7, new VariantData("7", 5).intValue().intValue());
        // The second argument is a fallback: "abc" cannot be read, so 5 comes back, and empty text
        // still makes an INTEGER value.
        assertEquals(5, new VariantData("abc", 5).intValue().intValue());
        assertEquals(VariantDataTypes.INTEGER, new VariantData("", 5).getType());
        assertEquals(0, VariantData.createVariantDataByType(VariantDataTypes.INTEGER, null).intValue().intValue());
    }

    @Test
    void valuesCompareByTheirType() throws Exception {
        // Numbers compare by value across types, 2 before 10.5, but strings compare as text, so
        // "2" comes after "10" since '2' is greater than '1'.
        assertTrue(new VariantData(2).compareTo(new VariantData(10.5)) < 0);
        assertTrue(new VariantData("2").compareTo(new VariantData("10")) > 0);
        assertTrue(new VariantData().compareTo(new VariantData("a")) < 0);
        assertTrue(new VariantData(4).equals(new VariantData(4)));
    }
}
