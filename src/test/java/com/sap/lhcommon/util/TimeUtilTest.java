/*
 * Checks the TimeUtil helpers for formatting, parsing, durations and ranges, together with the
 * StringUtil helpers for lists and replacement. Calls that take no time zone are checked only by
 * round trip or by time of day, so their results do not depend on the default zone.
 */
package com.sap.lhcommon.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class TimeUtilTest
{
    private static final String XML = "yyyy-MM-dd'T'HH:mm:ss";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    void formatsAndParsesWithPatterns()
    {
        // 97445000 ms is 1 day, 3 h, 4 min and 5 s: 86400000 + 10800000 + 240000 + 5000.
        assertEquals("1970-01-02T03:04:05", TimeUtil.timeToZoneFormattedString(97445000L, XML, UTC));

        long time = TimeUtil.stringToTime("2021-03-04T05:06:07", XML);
        assertEquals("2021-03-04T05:06:07", TimeUtil.timeToFormattedString(time, XML));
        assertEquals("03/04/2021 05:06", TimeUtil.stringToFormattedTimeString("2021-03-04T05:06:07", XML, "MM/dd/yyyy HH:mm"));
        // The two times are 1 min 30 s apart, which is 90000 ms.
        assertEquals(90000L, TimeUtil.getTimeDifference("2021-03-04T05:06:07", "2021-03-04T05:07:37", XML));
        // getTimePart keeps only the time of day: 5 h 6 min 7 s is 18367 s.
        assertEquals((5 * 3600 + 6 * 60 + 7) * 1000L, TimeUtil.getTimePart(time));

        Calendar cal = new GregorianCalendar(UTC);
        cal.setTimeInMillis(0);
        assertEquals("1970-01-01T00:00:00", TimeUtil.calendarToString(cal));
        assertEquals(0L, TimeUtil.stringToCalendar("1970-01-01T00:00:00", true).getTimeInMillis());
    }

    @Test
    void shiftsTextIntoAnotherTimeZone()
    {
        // 12:00 at offset +0000 is rendered as 14:00 at +0200.
        assertEquals("2020-01-01T14:00:00+0200", TimeUtil.timeToFormattedString("2020-01-01T12:00:00+0000",
                "yyyy-MM-dd'T'HH:mm:ssZ", TimeZone.getTimeZone("GMT+02:00")));
    }

    @Test
    void readsDurationsAndSplitsRanges()
    {
        assertEquals(3600L, TimeUtil.convertUnitsToVal("H"));
        assertEquals(60L, TimeUtil.convertUnitsToVal("m"));
        assertEquals(0L, TimeUtil.convertUnitsToVal("None"));
        // 3725 s is 1 h, 2 min and 5 s, with minutes and seconds padded to two digits.
        assertEquals("1:02:05", TimeUtil.SecondsToString(3725));
        // A missing seconds part reads as zero.
        assertArrayEquals(new int[] {7, 30, 0}, TimeUtil.parseHMSstring("7:30"));

        long[][] intervals = TimeUtil.getTimeIntervals(0, 10, 3);
        // Splitting 0 to 10 into 3 pieces gives steps of 3, and the last interval takes the
        // remainder and ends at 10.
        assertEquals("[[0, 3], [3, 6], [6, 10]]", Arrays.deepToString(intervals));
    }

    @Test
    void rejectsTextThatDoesNotMatch()
    {
        // Month 13, trailing text and null must each throw IllegalArgumentException, so lenient
        // parsing and partial matches are both refused.
        String[] bad = {"2021-13-45T00:00:00", "2021-03-04T05:06:07 extra", null};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                TimeUtil.stringToTime(bad[i], XML);
                fail("read " + bad[i]);
            }
            catch (IllegalArgumentException expected)
            {
                // not a date of that pattern
            }
        }
        // An hour of 25 yields an empty array rather than an exception.
        assertEquals(0, TimeUtil.parseHMSstring("25:00:00").length);
    }

    @Test
    void stringListsKeepPositionsAndReplaceFromAnIndex()
    {
        // Items are trimmed, and a blank item stays as an empty string so positions are kept; null
        // gives an empty list.
        assertEquals(Arrays.asList("IE", "", "600"), StringUtil.makeList("IE, ,600", ","));
        assertEquals(0, StringUtil.makeList(null, ",").size());
        // Replacing from index 4 leaves the first - untouched and changes only the later one.
        assertEquals("[a]-[a]+", StringUtil.replace("[a]-[a]-", "-", "+", false, 4));
        assertEquals("a/b/c", StringUtil.replace("a.b.c", ".", "/", true));
    }
}
