/*
 * Holds three fixed lists of date pattern strings written in SimpleDateFormat letters: combined
 * date-and-time, date only and time only. It hands them out either by filling an AWT Choice or as
 * lists and arrays. assignConstants fills in the same order as getAllFormats: date-time first,
 * then date, then time. When the Choice starts empty, an index picked in it therefore matches the
 * same index in the combined list.
 */
package com.sap.xmii.Illuminator.gui.common;

import java.awt.Choice;
import java.util.ArrayList;
import java.util.List;

public class DateFormatConstants
{
	/**
	 * 46 patterns: 11 layouts on a 24-hour clock, the same 11 on a 12-hour clock with the a
	 * marker, and one millisecond form. Each of those 23 then appears again with a trailing z
	 * zone.
	 */
	private static final String[] dateTimeFormats =
		new String[] {
			"MM/dd/yyyy HH:mm:ss",
			"MM/dd/yy HH:mm:ss",
			"dd/MM/yyyy HH:mm:ss",
			"dd/MM/yy HH:mm:ss",
			"dd-MMM-yyyy HH:mm:ss",
			"dd-MMM-yy HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss",
			"MM-dd-yyyy HH:mm:ss",
			"MM-dd-yy HH:mm:ss",
			"dd-MM-yyyy HH:mm:ss",
			"dd-MM-yy HH:mm:ss",
			"MM/dd/yyyy hh:mm:ss a",
			"MM/dd/yy hh:mm:ss a",
			"dd/MM/yyyy hh:mm:ss a",
			"dd/MM/yy hh:mm:ss a",
			"dd-MMM-yyyy hh:mm:ss a",
			"dd-MMM-yy hh:mm:ss a",
			"yyyy-MM-dd hh:mm:ss a",
			"MM-dd-yyyy hh:mm:ss a",
			"MM-dd-yy hh:mm:ss a",
			"dd-MM-yyyy hh:mm:ss a",
			"dd-MM-yy hh:mm:ss a",
			"yyyy-MM-dd HH:mm:ss.S",
			"MM/dd/yyyy HH:mm:ss z",
			"MM/dd/yy HH:mm:ss z",
			"dd/MM/yyyy HH:mm:ss z",
			"dd/MM/yy HH:mm:ss z",
			"dd-MMM-yyyy HH:mm:ss z",
			"dd-MMM-yy HH:mm:ss z",
			"yyyy-MM-dd HH:mm:ss z",
			"MM-dd-yyyy HH:mm:ss z",
			"MM-dd-yy HH:mm:ss z",
			"dd-MM-yyyy HH:mm:ss z",
			"dd-MM-yy HH:mm:ss z",
			"MM/dd/yyyy hh:mm:ss a z",
			"MM/dd/yy hh:mm:ss a z",
			"dd/MM/yyyy hh:mm:ss a z",
			"dd/MM/yy hh:mm:ss a z",
			"dd-MMM-yyyy hh:mm:ss a z",
			"dd-MMM-yy hh:mm:ss a z",
			"yyyy-MM-dd hh:mm:ss a z",
			"MM-dd-yyyy hh:mm:ss a z",
			"MM-dd-yy hh:mm:ss a z",
			"dd-MM-yyyy hh:mm:ss a z",
			"dd-MM-yy hh:mm:ss a z",
			"yyyy-MM-dd HH:mm:ss.S z" };

	/**
	 * 20 patterns: the 11 full dates also used above, then 5 day-month pairs without a year, then
	 * 4 month-year pairs.
	 */
	private static final String[] dateFormats =
		new String[] {
			"MM/dd/yyyy",
			"MM/dd/yy",
			"dd/MM/yyyy",
			"dd/MM/yy",
			"dd-MMM-yyyy",
			"dd-MMM-yy",
			"yyyy-MM-dd",
			"MM-dd-yyyy",
			"MM-dd-yy",
			"dd-MM-yyyy",
			"dd-MM-yy",
			"MM/dd",
			"dd/MM",
			"dd-MMM",
			"MM-dd",
			"dd-MM",
			"MM/yyyy",
			"MM/yy",
			"MMM-yyyy",
			"MMM-yy"};

	/**
	 * 20 patterns, the second 10 repeating the first 10 with a trailing z; some start at minutes
	 * and have no hour field.
	 */
	private static final String[] timeFormats =
		new String[] {
			"HH:mm:ss",
			"hh:mm:ss a",
			"mm:ss",
			"mm:ss a",
			"HH:mm",
			"hh:mm a",
			"HH:mm:ss.S",
			"hh:mm:ss.S a",
			"mm:ss.S",
			"mm:ss.S a",
			"HH:mm:ss z",
			"hh:mm:ss a z",
			"mm:ss z",
			"mm:ss a z",
			"HH:mm z",
			"hh:mm a z",
			"HH:mm:ss.S z",
			"hh:mm:ss.S a z",
			"mm:ss.S z",
			"mm:ss.S a z"};

	/**
	 * Appends rather than replaces, so calling it on a Choice that already holds items adds all 86
	 * patterns after them.
	 */
	public static void assignConstants(Choice choice)
	{
		for (int x = 0; x < DateFormatConstants.dateTimeFormats.length; x++)
		{
			choice.add(DateFormatConstants.dateTimeFormats[x]);
		}
		DateFormatConstants.assignDateOnlyConstants(choice);
		DateFormatConstants.assignTimeOnlyConstants(choice);
	}

	public static void assignDateOnlyConstants(Choice choice)
	{
		for (int x = 0; x < DateFormatConstants.dateFormats.length; x++)
		{
			choice.add(DateFormatConstants.dateFormats[x]);
		}
	}

	public static void assignTimeOnlyConstants(Choice choice)
	{
		for (int x = 0; x < DateFormatConstants.timeFormats.length; x++)
		{
			choice.add(DateFormatConstants.timeFormats[x]);
		}
	}
	
	/**
	 * Returns a new list of all 86 patterns, so changing it does not alter the constant arrays.
	 */
	public static List<String> getAllFormats() {
		List<String> allFormats = new ArrayList<String>();
		for (int x = 0; x < DateFormatConstants.dateTimeFormats.length; x++)
		{
			allFormats.add(DateFormatConstants.dateTimeFormats[x]);
		}
		for (int x = 0; x < DateFormatConstants.dateFormats.length; x++)
		{
			allFormats.add(DateFormatConstants.dateFormats[x]);
		}
		for (int x = 0; x < DateFormatConstants.timeFormats.length; x++)
		{
			allFormats.add(DateFormatConstants.timeFormats[x]);
		}
		
		return allFormats;
	}
	
	/**
	 * Returns the internal array itself, not a copy, so writing into it changes what every later
	 * caller sees, including assignDateOnlyConstants.
	 */
	public static String[] getDateFormats(){
		return dateFormats;
	}
	
	public static String[] getTimeFormats(){
		return timeFormats;
	}

	public static String[] getDateTimeFormats(){
		return dateTimeFormats;
	}
}
