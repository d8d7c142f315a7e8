package com.sap.xmii.applet.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Static helper functions for date, number and string formatting */
public class JSFunctions
{
	/**
	 * Converts the date from one format to other
	 * @param sourceDate
	 * @param sourceFormat
	 * @param destFormat
	 * @return The formatted date string, or an empty string on failure
	 */
	public static String formatDate(String sourceDate, String sourceFormat, String destFormat)
	{
		try
		{
			return TimeUtil.stringToFormattedTimeString(sourceDate, sourceFormat, destFormat);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Converts a list of date strings to another format
	 * @param sourceDatesList a collection of date strings formatted as sourceFormat
	 * @param sourceFormat
	 * @param destFormat
	 * @return The formatted date strings joined by commas
	 */
	public static String formatDates(List<String> sourceDatesList, String sourceFormat, String destFormat)
	{
		// A null list throws inside the try and yields an empty string.
		try {
			String formattedDates = "";

			for(String sourceDate: sourceDatesList) {
                // The separator is only added once something has been written, so a leading date
                // that formats to "" gets no comma before the next one.
                if( !StringUtil.isNullOrEmpty(formattedDates) )
                    formattedDates += ",";

				formattedDates += formatDate(sourceDate, sourceFormat, destFormat);
            }

            return formattedDates;
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Formats a date given in milliseconds with the destination format
	 * @param dateMilliSeconds Date in milliseconds from epoch time
	 * @param destinationFormat
	 * @return The formatted date string
	 */
	public static String formatDatetoServerTimeZone(long dateMilliSeconds, String destinationFormat)
	{
		try	{
			return DateUtils.formatDateObject(new Date(dateMilliSeconds), destinationFormat);
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Formats multiple dates given in milliseconds with the destination format
	 * @param datesMillisList Collection Dates in milliseconds from epoch time
	 * @param destinationFormat
	 * @return The formatted date strings joined by semicolons
	 */
	public static String formatDatestoServerTimeZone(List<String> datesMillisList, String destinationFormat)
	{
		try
		{
			String datestoServerTimeZone = "";

			for(String dateMillis: datesMillisList) {
				if( !StringUtil.isNullOrEmpty(datestoServerTimeZone) )
					datestoServerTimeZone += ";";
				
				// One unparseable millisecond entry makes the whole result empty, not just that
				// entry.
				datestoServerTimeZone += formatDatetoServerTimeZone(Long.parseLong(dateMillis), destinationFormat);
			}

			return datestoServerTimeZone;
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Formats a decimal value with the specified format
	 *
	 * @param dValue The value to be formatted
	 * @param sFormat The format of the decimal value required
	 * @return The formatted decimal value
	 */
	public static String formatNumber(double dValue, String sFormat)
	{
		try {
            // An invalid pattern throws from the constructor and yields an empty string.
            DecimalFormat df = new DecimalFormat(sFormat);
			return df.format(dValue);
        }
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Adds / substracts a specified amount to / from the supplied date
	 *
	 * @param sourceDate
	 * @param dateFormat
	 * @param sUnits The units of time to be added
	 * @param nUnits The number of units of time to be added
	 */
	public static String dateAdd(String sourceDate, String dateFormat, String sUnits, int nUnits) {
        // Unlike its siblings this method catches nothing, so TimeUtil failures reach the caller.
        long lTime = TimeUtil.stringToTime(sourceDate, dateFormat);
		long lMultiplier = TimeUtil.convertUnitsToVal(sUnits);
		// convertUnitsToVal gives seconds per unit, hence the factor of 1000: 3 units of 60
		// seconds add 180000 ms. nUnits is widened to long before the multiply, so the product
		// cannot overflow int.
		long lAdjustment = nUnits*lMultiplier*1000;

		lTime += lAdjustment;

		return TimeUtil.timeToFormattedString(lTime, dateFormat);
    }

	/**
	 * Converts a date into seconds from January 1, 1970
	 *
	 * @param sourceDate
	 * @param sourceFormat
	 */
	public static long dateToSeconds(String sourceDate, String sourceFormat) {
		// Integer division truncates toward zero, e.g. 1500 ms gives 1 second.
		return TimeUtil.stringToTime(sourceDate, sourceFormat)/1000;
    }

	/**
	 * Converts a date into milli seconds from January 1, 1970
	 *
	 * @param sourceDate
	 * @param sourceFormat
	 */
	public static long dateToMilliSeconds(String sourceDate, String sourceFormat) {
		return TimeUtil.stringToTime(sourceDate, sourceFormat);
    }

	/**
	 * Converts a number of seconds from January 1, 1970 to a formatted date time string
	 *
	 * @param dSeconds The number of seconds to be converted to a date
	 * @param sFormat format of the output date (empty uses 'yyyy-MM-dd'T'HH:mm:ss')
	 */
	public static String dateFromSeconds(long dSeconds, String sFormat) {
		// An empty format falls back to the 'yyyy-MM-dd'T'HH:mm:ss' overload.
		if (StringUtil.isNullOrEmpty(sFormat))
			return dateFromSeconds (dSeconds);
		else
			return dateFromSecondsFormatted(dSeconds, sFormat);
    }

	/**
	 * Converts a number of seconds from January 1, 1970 to a formatted date time string
	 *
	 * @param dSeconds The number of whole or fractional seconds to be converted to a date
	 */
	public static String dateFromSeconds(double dSeconds) {
		// Fractional seconds are kept to the millisecond, e.g. 1.5 becomes 1500 ms.
		return TimeUtil.timeToFormattedString((long)(dSeconds*1000), "yyyy-MM-dd'T'HH:mm:ss");
    }

	/**
	 * Converts a number of seconds from January 1, 1970 to a formatted date time string
	 *
	 * @param dSeconds The number of whole or fractional seconds to be converted to a date
	 */
	public static String dateFromSecondsFormatted(double dSeconds, String sFormat) {
		return TimeUtil.timeToFormattedString((long)(dSeconds*1000), sFormat);
    }

	/**
	 * Returns the difference between two date/time values
	 * @param sDate1
	 * @param sDate2
	 * @param sFormat
	 */
	public static long dateDiff(String sDate1, String sDate2, String sFormat) {
		// The initial -1 is always overwritten by one of the two branches.
		long dateDiff = -1;

		if (StringUtil.isNullOrEmpty(sFormat))
			dateDiff = (dateDiff(sDate1, sDate2)).longValue();
		else
			dateDiff = (dateDiffFormatted(sDate1, sDate2, sFormat)).longValue();

		return dateDiff;
    }

	/**
	 * Returns the difference in seconds between two dates in 'yyyy-MM-dd'T'HH:mm:ss' format
	 *
	 * @param sDate1
	 * @param sDate2
	 */
	public static Double dateDiff(String sDate1, String sDate2) {
		// The long division truncates before the Double is built, so 2999 ms gives 2.0, never
		// 2.999.
		return new Double(TimeUtil.getTimeDifference(sDate1, sDate2, "yyyy-MM-dd'T'HH:mm:ss")/1000L);
    }

	/**
	 * Returns the difference in seconds between two dates in the given format
	 *
	 * @param sDate1
	 * @param sDate2
	 * @param sFormat
	 */
	public static Double dateDiffFormatted(String sDate1, String sDate2, String sFormat) {
		return new Double(TimeUtil.getTimeDifference(sDate1, sDate2, sFormat)/1000L);
    }

	/**
	 * Returns a date string offset from a specific date by the duration between two date/time strings
	 *
	 * @param sDate1			date/time string representing the reference date to be added to
	 * @param sDate2			date/time string, the lesser of the times from which the duration is measured
	 * @param sDate3			date/time string, the greater of the times from which the duration is measured
	 * @param destFormat		format of the input and output dates (empty uses 'yyyy-MM-dd'T'HH:mm:ss')
	 */
	public static String dateFromOffset(String sDate1, String sDate2, String sDate3, String destFormat) {
		if (StringUtil.isNullOrEmpty(destFormat))
			return dateFromOffset (sDate1, sDate2, sDate3);
		else
			return dateFromOffsetFormatted(sDate1, sDate2, sDate3, destFormat);
    }

	/**
	 * Returns a date offset from sDate1 by the duration between sDate2 and sDate3,
	 * all in 'yyyy-MM-dd'T'HH:mm:ss' format
	 *
	 * @param sDate1
	 * @param sDate2
	 * @param sDate3
	 */
	public static String dateFromOffset(String sDate1, String sDate2, String sDate3) {
		String sDate = "";

		try {
			long lValue = TimeUtil.stringToTime(sDate1, "yyyy-MM-dd'T'HH:mm:ss");
			// The offset is measured between sDate2 and sDate3 and then added to sDate1, so all
			// three must share the same format.
			long lDiff = TimeUtil.getTimeDifference(sDate2,sDate3,"yyyy-MM-dd'T'HH:mm:ss");
			sDate = TimeUtil.timeToFormattedString(lValue+lDiff,"yyyy-MM-dd'T'HH:mm:ss");
		}
		catch (Exception e) { }
		return sDate;
    }


	/**
	 * Returns a date offset from sDate1 by the duration between sDate2 and sDate3,
	 * all in the given format
	 *
	 * @param sDate1
	 * @param sDate2
	 * @param sDate3
	 * @param destFormat
	 */
	public static String dateFromOffsetFormatted(String sDate1, String sDate2, String sDate3, String destFormat) {
		String sDate = "";

		try {
			long lValue = TimeUtil.stringToTime(sDate1, destFormat);
			long lDiff = TimeUtil.getTimeDifference(sDate2,sDate3,destFormat);
			sDate = TimeUtil.timeToFormattedString(lValue+lDiff,destFormat);
		}
		catch (Exception e) { }
		return sDate;
    }

	/**
	 * Returns a date string for the current time
	 *
	 * @param sFormatTo			format of the output date (null returns date in 'yyyy-MM-dd'T'HH:mm:ss' format)
	 */
	public static String dateNow(String sFormatTo) {
		if (StringUtil.isNullOrEmpty(sFormatTo))
			return dateNow ();
		else
			return dateNowFormatted (sFormatTo);
    }

	/**
	 * Returns a date string for the current time in date string format 'yyyy-MM-dd'T'HH:mm:ss'
	 */
	public static String dateNow() {
		return TimeUtil.timeToFormattedString(System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss");
    }

	/**
	 * Returns a date string for the current time in specified date format
	 * @param sFormatTo	date/time string format
	 */
	public static String dateNowFormatted(String sFormatTo) {
		return TimeUtil.timeToFormattedString(System.currentTimeMillis(),sFormatTo);
    }

	/**
	 * Replaces any occurence of the substring in the source string
	 * @param sSource
	 * @param sFind
	 * @param sReplace
	 */
	public static String stringReplace(String sSource, String sFind, String sReplace)
	{
		return LHUtilFunctions.stringReplace(sSource, sFind, sReplace);
	}

	/**
	 * URL encode the parameter string
	 * @param strItem The string to encode
	 * @return URLencoded string
	 */
	public static String encodeURLItem(String strItem)
	{
		try {
			return IllumWebUtil.urlEncode (strItem);
		} catch (Exception e) {
			return "";
		}
	}

    /**
    * Gives the date-time pattern for a given locale
    * @param locale the desired locale
    * @return the date-time instance pattern for the given locale
    */
    public static String dateTimePatternForLocale(Locale locale) {
        // The cast relies on the JDK returning a SimpleDateFormat for locale date-time instances.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance( DateFormat.MEDIUM, 
                                                                                         DateFormat.MEDIUM, 
                                                                                         locale);
        return dateFormat.toPattern();
    }

    /**
    * Gives the decimal-digits pattern for a given locale
    * @param locale the desired locale
    * @return the decimal-digits instance pattern for the given locale 
    */
    public static String numberFormatPatternForLocale(Locale locale) {
        NumberFormat f = NumberFormat.getInstance(locale);
        
        // The cast relies on NumberFormat.getInstance returning a DecimalFormat for the locale.
        return ((DecimalFormat) f).toPattern();
    }
}
