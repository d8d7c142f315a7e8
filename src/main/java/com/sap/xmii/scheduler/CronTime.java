package com.sap.xmii.scheduler;

import com.sap.xmii.system.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * CronTime is an object meant to abstract the calculation of a time schedule.
 * <br><br>
 *
 * The Strings that are passed in open up several possibilities.
 *
 * <table border="1" cellpadding="2" cellspacing="0">
 *   <tr>
 *     <td><code><b>Field Name&nbsp;</b></code></td>
 *     <td><code><b>&nbsp;Allowed Values&nbsp;</b></code></td>
 *     <td><code><b>&nbsp;Allowed Special Characters</b></code></td>
 *   </tr>
 *   <tr>
 *     <td><code>Seconds</code></td>
 *     <td><code>0-59</code></td>
 *     <td><code>* , - /</code></td>
 *   </tr>
 *   <tr>
 *     <td><code>Minutes</code></td>
 *     <td><code>0-59</code></td>
 *     <td><code>* , - /</code></td>
 *   </tr>
 *   <tr>
 *     <td><code>Hours</code></td>
 *     <td><code>0-23</code></td>
 *     <td><code>* , - /</code></td>
 *   </tr>
 *   <tr>
 *     <td><code>Day-of-month</code></td>
 *     <td><code>1-31</code></td>
 *     <td><code>* , - /</code></td>
 *   </tr>
 *   <tr>
 *     <td><code>Month</code></td>
 *     <td><code>0-11</code></td>
 *     <td><code>* , - /</code></td>
 *   </tr>
 *   <tr>
 *     <td><code>Day-of-Week</code></td>
 *     <td><code>1-7</code></td>
 *     <td><code>* , - /</code></td>
 *   </tr>
 * </table>
 * <br>
 *
 * The '*' character is used to specify all values. For example, "*" in the
 * minute field means "every minute".
 * <br><br>
 *
 * The '-' character is used to specify ranges For example "10-12" in the hour
 * field means "the hours 10, 11 and 12".
 * <br><br>
 *
 * The ',' character is used to specify additional values. For example
 * "2,4,6" in the day-of-week field means "the days Monday, Wednesday,
 * and Friday".<br>
 * If a '/' char is specified after a '*' or a range, the number to the right
 * is used as the step. For example, "*&#47;3" in the minute field means
 * "every 3 minutes starting on the 0<sup>th</sup>", and "10-20/5" means
 * "the values 10, 15 and 20".<br>
 * A '-' range without a '/' uses a step of 1.
 * <br><br>
 *
 * All six fields are required.
 */
public class CronTime implements Serializable
{
	//Logger
	private static final Logger LOG = new Logger(CronTime.class);

    // Months Array
    public static final String[] months = {"January","February","March","April","May","June","July","August","September","October","November","December"};

    // Days of Week Array
    public static final String[] daysOfWeek = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};

    // Field Names Array
    public static final String[] fieldNames = {"Second","Minute","Hour","Day of the Month","Month","Day of the Week"};

    // Plural Field Names Array
    public static final String[] pluralFieldNames = {"Seconds","Minutes","Hours","Days of the Month","Months","Days of the Week"};

    // Positioning of the Seconds, Minutes, Hours in the tokens array and array members in general
    private static final int SECONDS = 0;
    private static final int MINUTES = 1;
    private static final int HOURS = 2;
    private static final int DAYS_OF_MONTH = 3;
    private static final int MONTHS = 4;
    private static final int DAYS_OF_WEEK = 5;

    // Number of pattern fields
    private static final int REQUIRED_PATTERNS = 6;

    /**
     * Each flag array holds one slot per allowed value. Day of month and day of week are stored
     * zero-based, so slot 0 means the 1st or Sunday; the others use the value directly.
     */
    private boolean[] bSeconds = new boolean[60];
    private boolean[] bMinutes = new boolean[60];
    private boolean[] bHours = new boolean[24];
    private boolean[] bDaysOfMonth = new boolean[31];
    private boolean[] bMonths = new boolean[12];
    private boolean[] bDaysOfWeek = new boolean[7];

    /**
     * These hold the set flags in ascending order with the offset added back, for example day of
     * month "1,15" gives {1, 15}. nextRunTime relies on index 0 being the smallest value.
     */
    private int[] validSeconds = null;
    private int[] validMinutes = null;
    private int[] validHours = null;
    private int[] validDaysOfMonth = null;
    private int[] validMonths = null;
    private int[] validDaysOfWeek = null;

    /**
     * A field counts as "every" when all its slots are set. This can come from "*", or from a
     * range or list that covers them all.
     */
    boolean everySecond = false;
    boolean everyMinute = false;
    boolean everyHour = false;
    boolean everyDayOfWeek = false;
    boolean everyMonth = false;
    boolean everyDayOfMonth = false;

    private String pattern = null;
    private String[] patterns = null;

    /**
    * Constructor to take a cron pattern str and construct a CronTime object.
    *
    * @param      pattern    String to be parsed into a cron time
    * @exception  CronException    CronException that occured while
    *                              parsing the string
    */
    public CronTime(String pattern) throws CronException
    {
		this.pattern = pattern;
		// The pattern is split on single spaces, so two spaces in a row yield an empty field that
		// fails to parse. Fields after the sixth are ignored.
		patterns = pattern.split(" ");
		
		if (patterns.length < REQUIRED_PATTERNS) 
		{
			throw new CronException("Invalid cron time format " +pattern);
		}
		
        try {
			// Parsing fills the flag array in place and returns how many slots it set. A value
			// listed twice is counted twice, so nValid can exceed the number of distinct values.
			// In that case the trailing entries of the valid-values array stay 0.
			int nValid = parseToken(patterns[SECONDS],bSeconds,false);
			validSeconds  = getValidValues(nValid,bSeconds,0);
			everySecond = (nValid == bSeconds.length);
			
			nValid = parseToken(patterns[MINUTES],bMinutes,false);
			validMinutes  = getValidValues(nValid,bMinutes,0);
			everyMinute = (nValid == bMinutes.length);
	
			nValid = parseToken(patterns[HOURS],bHours,false);
			validHours  = getValidValues(nValid,bHours,0);
			everyHour = (nValid == bHours.length);
	
			// Day of month is given as 1-31 and day of week as 1-7, so both are shifted down by
			// one when stored.
			nValid = parseToken(patterns[DAYS_OF_MONTH],bDaysOfMonth,true);
			validDaysOfMonth  = getValidValues(nValid,bDaysOfMonth,1);
			everyDayOfMonth = (nValid == bDaysOfMonth.length);
	
			// Months are zero-based like Calendar.MONTH, with 0 for January, so no shift is
			// applied.
			nValid = parseToken(patterns[4],bMonths,false);
			validMonths  = getValidValues(nValid,bMonths,0);
			everyMonth = (nValid == bMonths.length);
	
			nValid = parseToken(patterns[DAYS_OF_WEEK],bDaysOfWeek,true);
			validDaysOfWeek  = getValidValues(nValid,bDaysOfWeek,1);
			everyDayOfWeek = (nValid == bDaysOfWeek.length);
        } catch(Throwable e) {
            // Any failure here, including an out-of-range index from a value like 60, is rethrown
            // as a CronException with the pattern text.
            throw new CronException("Invalid cron time format " +pattern+ ", " + e.getLocalizedMessage());
        }
        // This runs after all fields are parsed because it cross-checks months against days of
        // month.
        validate();
    }

    /**
    * Given a Date (represented as a long), this method returns a Calendar
    * object set to the next closest time that this CronTime will be true.
    *
    * @param      time    Date for which you want to find a time for
    *                        which this CronTime is true
    * @return     A Calendar object set to the next closest time that this CronTime will be true
    * @throws RuntimeException    If no matching date is found before the year 200000
    */
    public Calendar nextRunTime(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        return nextRunTime(cal,false,false, null);
    }

    /**
    * Given a Calendar object, this method returns a copy of the Calendar set
    * to the next closest time that this CronTime will be true.
    *
    * <b>NOTE:</b> The given calendar is not modified. The matching date
    * <i>must be</i> before the year <i>200000</i>, otherwise an exception is thrown.
    *
    * @param      cal    Calendar from which to look for the next
    *                        closest time this CronTime will be true
    * @return     A new Calendar set to the next run time
    */
    public Calendar nextRunTime(Calendar cal)
    {
        return nextRunTime( cal, false, false, null );
    }

    /**
     * This is the method that really does all the work of finding out the next runtime based on the calendar object passed in
     *
     * @param      cal    Calendar to start from; it is not modified
     * @param      forceUTC    When true, the "UTC" time zone is used and the timeZone param is ignored
     * @param      ignoreDST    When true, calculation is done in a time zone with the raw offset only, without daylight saving time
     * @param      timeZone    ID of the time zone to compute in, or null for the default time zone
     * @return     A new Calendar set to the next run time
     * @throws RuntimeException  If no matching date is found before the year 200000
     */

    public Calendar nextRunTime( Calendar cal, boolean forceUTC, boolean ignoreDST, String timeZone )
    {

    	long start = System.currentTimeMillis();
    	if (LOG.isDebugEnabled())
    	{
            LOG.debug("orig calendar date: " + cal.getTime());
    	}
        // The search works on a clone so the caller's calendar is never modified.
        Calendar newcal = (Calendar)cal.clone();

        // Get the actual time zone being used if UTC is not being forced
        TimeZone defaultTimeZone = null;
        if (forceUTC)
        {
        	defaultTimeZone = TimeZone.getTimeZone("UTC");
        }
        else
        {
        	if ( timeZone == null  )
        	{
        		defaultTimeZone = TimeZone.getDefault();
        	}
        	else
        	{
        	 	defaultTimeZone = TimeZone.getTimeZone( timeZone );
        	}
        }


    	newcal.setTimeZone( defaultTimeZone );
         // Remove DST if ignoreDST is set
        if (ignoreDST)
        {
        	// The replacement zone carries only the base UTC offset, so calendar arithmetic in it
        	// never shifts for daylight saving time.
        	TimeZone zone = TimeZone.getTimeZone("");
        	zone.setID( defaultTimeZone.getID() );
        	zone.setRawOffset( defaultTimeZone.getRawOffset() );
        	newcal.setTimeZone( zone );
        }

        /*
         * Shortcut for the case where every field value is a wild card:
         * the next run time is simply the next second
         */
        if(everyMonth && everyDayOfMonth && everyDayOfWeek && everyHour && everyMinute && everySecond)
        {
            //Add 1 second to go to the next second
            newcal.add(Calendar.SECOND, 1);
            return newcal;
        }

        // Fields are advanced from smallest to largest. Whenever a larger field has to move, every
        // smaller field is reset to its first valid value so the result is the earliest match. The
        // seconds step always moves forward at least one second, so the time passed in is never
        // returned unchanged.
        int second = newcal.get(Calendar.SECOND);
        processField(newcal, second, validSeconds, Calendar.SECOND, Calendar.MINUTE);
        if (LOG.isDebugEnabled())
        {
            LOG.debug("after seconds processing: " + newcal.getTime());
        }
        int minute = newcal.get(Calendar.MINUTE);
        if(!bMinutes[minute])
        {
            newcal.set(Calendar.SECOND, validSeconds[0]);
            processField(newcal, minute, validMinutes, Calendar.MINUTE, Calendar.HOUR );
        }
        int hour = newcal.get(Calendar.HOUR_OF_DAY);
        if(!bHours[hour])
        {
            newcal.set(Calendar.SECOND, validSeconds[0]);
            newcal.set(Calendar.MINUTE, validMinutes[0]);
            // If no later hour matches, the day moves forward by one. Adding to DAY_OF_WEEK
            // advances the date just like adding a day.
            processField(newcal, hour, validHours, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_WEEK);
        }
        int dow = newcal.get(Calendar.DAY_OF_WEEK);
        int dom = newcal.get(Calendar.DAY_OF_MONTH);
        int month = newcal.get(Calendar.MONTH);

        boolean bDone = false;
        // Day of week, day of month and month must all match at the same time. Each pass jumps to
        // the next valid day of month, rolling into the next month when needed, until all three
        // agree.
        if(bDaysOfWeek[dow-1]==false || bDaysOfMonth[dom-1]==false || bMonths[month]==false){
            newcal.set(Calendar.SECOND, validSeconds[0]);
            newcal.set(Calendar.MINUTE, validMinutes[0]);
            newcal.set(Calendar.HOUR_OF_DAY, validHours[0]);
            if ( LOG.isDebugEnabled())
            {
            	LOG.debug(newcal.getTime() + " [dow=" + dow + "(" + bDaysOfWeek[dow-1]+ "), dom=" + dom + "(" + bDaysOfMonth[dom-1]+ "),month=" + month + "(" + bMonths[month]+ ")]");
            }

            do{
                if(bDaysOfWeek[dow-1] && bDaysOfMonth[dom-1] && bMonths[month])
                {
                    bDone = true;
                    break;
                }
                processField(newcal, dom, validDaysOfMonth, Calendar.DATE, Calendar.MONTH);
                dow = newcal.get(Calendar.DAY_OF_WEEK);
                dom = newcal.get(Calendar.DAY_OF_MONTH);
                month = newcal.get(Calendar.MONTH);
            } while(newcal.get(Calendar.YEAR) <= (200000) );
            if ( !bDone )
            {
            	throw new RuntimeException("Cron Pattern was invalid");
            }
        }
        //Check for DST only if the default ignore daylight savings has not been set to be true
        if(!ignoreDST && defaultTimeZone.inDaylightTime(cal.getTime()) != defaultTimeZone.inDaylightTime(newcal.getTime()))
        {
            newcal = nextRunTime(cal, forceUTC, true, timeZone);
        }
        if (LOG.isDebugEnabled())
        {
            long end = System.currentTimeMillis();
            LOG.debug(String.valueOf(end - start) + " milliseconds [" + start + " to " + end + "]");
        }

        return newcal;
    }
    
    /**
     * Checks to see if the given calendar's time matches this CronTime
     *
     * @param      cal    Calendar to check
     * @return     true if cal matches this CronTime and false if it does not
     */
    public boolean equalsCalendar(Calendar cal)
    {
    	// Day of week and day of month subtract one because those flag arrays are zero-based.
    	return (bSeconds[cal.get(Calendar.SECOND)] && bHours[cal.get(Calendar.HOUR_OF_DAY)] && bMinutes[cal.get(Calendar.MINUTE)] 
    	        && bMonths[cal.get(Calendar.MONTH)] && bDaysOfWeek[cal.get(Calendar.DAY_OF_WEEK)-1] && bDaysOfMonth[cal.get(Calendar.DAY_OF_MONTH)-1]);
    }

    /**
    * Returns a string representation of the cron time. This is
    * exactly the string that was used to create the cron time.
    *
    * @return     A string representation of the cron time. 
    */
    @Override
	public String toString()
    {
        return pattern;
    }
    
   /**
    * Returns a string representation of the cron time. 
    * The returned string contains the string representation of following date components
    * 1) Seconds 2) Minutes 3) Hours, 4) Day of Month 5) Month 6 Day of Week
    * These dates are joined in the exact order given above with every date component seperated with a space
    * For date components that is defined as wild card, the string * is appended to the output string
    * For date components that is defined as a specific values by the constructor, the comma seperated values of those values are retrieved and appended into the output string
    * @return     A string representation of the cron time. 
    */    
	public String toBasicString()
	{
		StringBuffer buf = new StringBuffer();
		if ( everySecond )
		{
			buf.append("*");
		}
		else
		{
			buf.append(convertToString(validSeconds,","));
		}
		 buf.append(" ");
		if ( everyMinute )
		{
			buf.append("*");
		}
		else
		{
			buf.append(convertToString(validMinutes,","));
		}
		 buf.append(" ");
		if ( everyHour )
		{
			buf.append("*");
		}
		else
		{
			buf.append(convertToString(validHours,","));
		}
		 buf.append(" ");
		if ( everyDayOfMonth )
		{
			buf.append("*");
		}
		else
		{
			buf.append(convertToString(validDaysOfMonth,","));
		}
		 buf.append(" ");
		if ( everyMonth )
		{
			buf.append("*");
		}
		else
		{
			buf.append(convertToString(validMonths,","));
		}
		 buf.append(" ");
		if ( everyDayOfWeek )
		{
			buf.append("*");
		}
		else
		{
			buf.append(convertToString(validDaysOfWeek,","));
		}				
		return buf.toString();
	}

	/**
    * Returns a string representation of the cron time. If possible, this
    * method will return the English translation of the cron time field
    * values.
    *
    * @return     English String representation of the cron time
    */
    public String toEnglish()
    {
        StringBuffer buf = new StringBuffer();
        if ( everyMonth && everyDayOfMonth && everyDayOfWeek && everyHour && everyMinute && everySecond )
		{
			// The all-wildcard case reuses the seconds wording, which gives "at every Second".
			return parseField(validSeconds, SECONDS);
		}

		// A single second, minute and hour reads as a clock time, for example "0 30 14 * * *"
		// gives "2:30:00pm every Day".
		if ( validSeconds.length == 1 && validMinutes.length == 1 && validHours.length == 1 )
        {
            buf.append(get12HourFormatString(String.valueOf(validHours[0]), String.valueOf(validMinutes[0]), String.valueOf(validSeconds[0])));
			if ( everyDayOfWeek && everyMonth && everyDayOfMonth )
			{
				buf.append(" every Day");
			}
        }
        else if ( validMinutes.length == 1 && validHours.length == 1  )
		{
			buf.append(parseField(validSeconds,SECONDS));
			buf.append(" of ");
			buf.append(get12HourFormatString(String.valueOf(validHours[0]), String.valueOf(validMinutes[0]), null));
			if ( everyDayOfWeek && everyMonth && everyDayOfMonth )
			{
				buf.append(" every Day");
			}
		}
		else
		{
			buf.append(parseField(validSeconds,SECONDS));
			buf.append(" ");
			buf.append(parseField(validMinutes,MINUTES));
			if ( !everyMinute || !everyHour )
			{
				buf.append(" ");
				buf.append(parseField(validHours,HOURS));
			}
		}

        if ( !everyDayOfWeek || !everyDayOfMonth || !everyMonth )
        {
			buf.append(" ");
			if ( !everyDayOfWeek )
			{
				if ( validDaysOfWeek.length == 1 )
				{
					buf.append("on ");
					buf.append(getFieldValue(validDaysOfWeek[0], DAYS_OF_WEEK));
				}
				else
				{
					buf.append(parseField(validDaysOfWeek,DAYS_OF_WEEK));
				}
				buf.append(" ");
			}
			if ( !everyDayOfMonth )
			{
				buf.append(parseField(validDaysOfMonth,DAYS_OF_MONTH));
				buf.append(" ");
				buf.append(parseField(validMonths,MONTHS));
			}
			else if ( !everyMonth )
			{
				buf.append(parseField(validMonths,MONTHS));
			}
        }

        // return buffer as trimmed string
        return buf.toString().trim();
    }

    /**
     * This is the method that is used to process the cal object based on the value of each field
     * @param cal
     * @param value
     * @param validValues
     * @param field  Whose value this method has to recompute to find out the exact delta given the current value
     * @param parentField    Parent field whose dependecy determines if parent field value also has to be increased
     */
    private void processField(Calendar cal, int value, int[] validValues, int field, int parentField)
    {
        // When diff <= 0, no later valid value exists in this field. The parent field is bumped
        // and this field wraps to its smallest valid value. For example, second 50 with valid
        // values {0, 30} moves to the next minute at second 0.
        int nextValue = nextValue(value, validValues);
        int diff = nextValue - value;
        if (LOG.isDebugEnabled())
        {
            LOG.debug("before processing: " + cal.getTime());
        }
        if(diff <= 0) {
            cal.add(parentField, 1);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("after parent add: " + cal.getTime());
            }
            // set is applied after the parent add, so wrapping to validValues[0] happens within
            // the new parent period.
            cal.set(field, validValues[0]);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("after set: " + cal.getTime());
            }
        } else {
            cal.add(field, diff);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("after add: " + cal.getTime());
            }
        }
    }

	private String convertToString(int[] intArray, String seperator)
	{
		StringBuffer buf = new StringBuffer(String.valueOf(intArray[0]));
		for ( int i = 1; i < intArray.length; i++ )
		{
			buf.append(seperator).append(intArray[i]);
		}
		return buf.toString();
	}
    
    
	/**
	 *
	 * @param value
	 * @param validValues
	 * @return The next value in validValues[] that is greater than value, or the first valid value if there is none.
	 */
    private int nextValue(int value, int[] validValues){
        for(int i = 0; i< validValues.length; i++) {
            if(validValues[i] > value)
                return validValues[i];
        }
        // This wraps to the smallest value; the caller detects the wrap by the non-positive
        // difference.
        return validValues[0];
    }
    
    private int[] getValidValues(int nValid, boolean[] boolArray, int offset)
	{
		int[] values = new int[nValid];
		int index = 0;
		// The loop also stops once nValid entries are filled, which keeps the index within the
		// array.
		for ( int i = 0; i < boolArray.length && index < nValid; i++ )
		{
			if ( boolArray[i] )
			{
				values[index++] = i + offset;
			}
		}
		return values;
	}

    private int parseToken(String token, boolean[] arrayBool, boolean bBeginInOne) throws CronException
    {
		int step = 1;

		int count = 0;
		try {
        	// Check for step "/"
			int index = token.indexOf("/");
			// A step is recognised only when "/" is not the first character. The step applies to
			// both "*" and "a-b".
			if ( index > 0 )
			{
				step = Integer.parseInt(token.substring(index+1));
				// Snip step out of initial token
				token = token.substring(0, index);
			}
			// Check for wild card "*"
			index = token.indexOf("*");
			if ( index >= 0 )
			{
				for ( int i = 0; i < arrayBool.length; i += step )
				{
					arrayBool[i] = true;
					count++;
				}                
				return count;
			}
			// Check for comma-separated list
			index = token.indexOf(",");
			if ( index > 0 )
			{
				StringTokenizer tokenizer = new StringTokenizer(token, ",");
				while ( tokenizer.hasMoreTokens() )
				{
					// List items are parsed recursively, so each item can itself be a range or a
					// single value. Counts from overlapping items are added together.
					count += parseToken(tokenizer.nextToken(),arrayBool,bBeginInOne);
				}
				return count;
			}
			// Check for "-"
			index = token.indexOf("-");
			// index > 0 means a leading minus is not treated as a range; it is parsed as a
			// negative number and fails on the array index.
			if ( index > 0 )
			{
				int start = Integer.parseInt(token.substring(0,index));
				int end = Integer.parseInt(token.substring(index+1));
				if ( bBeginInOne )
				{
					start--;
					end--;
				}
				// The range is inclusive, for example "10-20/5" sets 10, 15 and 20.
				for ( int i= start; i <= end; i += step )
				{
					arrayBool[i] = true;
					count++;
				}
				return count;
			}
			int iValue = Integer.parseInt(token);
			if ( bBeginInOne )
			{
				iValue--;
			}
			arrayBool[iValue] = true;
			count++;
			return count;

        } catch(Exception e) {
            throw new CronException("Something was wrong with " + token);
        }

    }

	private String parseField(int[] validValues, int type)
    {
		// The English text is built from the raw token as well as from the parsed values, so the
		// original pattern is kept alongside the flags.
		String token = patterns[type];
		int step = 1;

		// Check for step "/"
		int index = token.indexOf('/');
		if ( index > 0 )
		{
			step = Integer.parseInt(token.substring(index+1));
			// Snip step out of initial token
			token = token.substring(0, index);
		}
		
		index = token.indexOf("*");
		if ( index >= 0 )
		{
			StringBuffer buf = new StringBuffer();
			buf.append(getFieldTypePrefix(type));
			if ( step > 1 )
			{
				buf.append(getStep(step,type,validValues));
			}
			else
			{
				buf.append("every ");
				buf.append(fieldNames[type]);
			}
			return buf.toString();
		}

		index = token.indexOf(",");
		if ( index > 0 )
		{
			StringBuffer buf = new StringBuffer();
			buf.append(getFieldTypePrefix(type));
			// All values except the last are joined with ", " and the last is joined with " and ",
			// for example "on the 1st, 5th and 9th Days of the Month".
			for ( int i = 0; i < validValues.length-1; i++ )
			{
				if ( i > 0 )
				{
					buf.append(", ");
				}
				buf.append(getFieldValue(validValues[i],type));
			}
			// Special case handling
			buf.append(" and ");
			buf.append(getFieldValue(validValues[validValues.length-1],type));
			buf.append(" ");
			buf.append(pluralFieldNames[type]);
			return buf.toString();
		}

		index = token.indexOf("-");
		if ( index > 0 )
		{
			int start = Integer.parseInt(token.substring(0,index));
			int end = Integer.parseInt(token.substring(index+1));
			StringBuffer buf = new StringBuffer();
			if ( (step > 1) && (type == DAYS_OF_WEEK || type == MONTHS) )  // Every n days or months
			{
				buf.append(getStep(step,type,validValues));
			}
			else
			{
				buf.append("between ");
				buf.append(getFieldValue(start,type));
				buf.append(" and ");
				buf.append(getFieldValue(end,type));
				if ( type != HOURS && type != DAYS_OF_WEEK && type != MONTHS )
				{
					buf.append(" ");
					buf.append(pluralFieldNames[type]);
				}
				if ( step > 1 )
				{
					buf.append(" ");
					buf.append(getStep(step,type,validValues));
				}
			}
			return buf.toString();
		}

		if ( validValues.length == 1 )
		{
			StringBuffer buf = new StringBuffer();
			if ( type == HOURS || type == MONTHS || type == DAYS_OF_WEEK )
			{
				buf.append(getFieldTypePrefix(type));
				buf.append(getFieldValue(validValues[0], type));
			}
			else
			{
				buf.append("on ");
				buf.append(getProper(validValues[0]));
				buf.append(" ");
				buf.append(fieldNames[type]);
			}
			return buf.toString();
		}
		// This is reached only when a single field value produced several flags, which does not
		// happen for plain numbers.
		int value = Integer.parseInt(token);
        return getPlural(value, type);
    }

	/**
	* Returns the value of the specific field type passed.
	*
	* @param    value
	* @param    type of field(sec, min, hr, mo, day, etc)
	*/

	private String getFieldValue(int value, int type)
	{
		switch(type)
		{
			case HOURS: return get12HourFormatString(String.valueOf(value), null, null);

			case MONTHS: return months[value];

			// Day of week values are 1-7 with 1 meaning Sunday, so one is subtracted to index the
			// name array.
			case DAYS_OF_WEEK: return daysOfWeek[value-1];

			case DAYS_OF_MONTH : return getProper(value);

			default: return getProper(value);
		}
	}

	private String getFieldTypePrefix(int type)
	{
		switch(type)
		{
			case MONTHS: return "in ";

			case DAYS_OF_WEEK: return "every ";

			case DAYS_OF_MONTH : return "on the ";

			default: return "at ";
		}
	}

	/**
	* Returns the plural equivalent of the value and type passed.
	*
	* @param    value
	* @param    type of field(sec, min, hr, mo, day, etc)
	*/
	private String getPlural(int value, int type)
	{
		// Plural String Buffer
		StringBuffer buf = new StringBuffer();

		// For hours, minutes and seconds use the plain number
		if(type == HOURS || type == MINUTES || type == SECONDS)
		{
			buf.append(value);
		} else {
			buf.append(getFieldValue(value, type));
		}

		// Append the value and the approrpiate field name
		if(value > 1)
		{
			buf.append(" ").append(pluralFieldNames[type]);
		} else {
			buf.append(" ").append(fieldNames[type]);
		}

		return buf.toString();
	}

	/**
	* Returns a string representing every step of a value.
	*
	*/
	private String getStep(int step, int type, int[] validValues)
	{
		StringBuffer buf = new StringBuffer();

		// Every n days and months
		if(type == MONTHS || type == DAYS_OF_WEEK)
		{
			for ( int i = 0; i < validValues.length-1; i++ )
			{
				if ( i > 0 )
				{
					buf.append(", ");
				}
				buf.append(getFieldValue(validValues[i],type));
			}
			// Special case handling
			buf.append(" and ");
			buf.append(getFieldValue(validValues[validValues.length-1],type));
			buf.append(" ");
			buf.append(pluralFieldNames[type]);
		}
		else   // Every n minutes, hours, days
		{
			buf.append("every ");
			buf.append(step);
			buf.append(" ");
			buf.append(pluralFieldNames[type]);
		}
	
		return buf.toString();
	}

	private String getProper(int value)
	{
		String number = String.valueOf(value);
		// Numbers ending in 1, 2 or 3 take st, nd or rd. The teens 11, 12 and 13 take th. For
		// example 21 gives "21st" and 12 gives "12th".
		if (number.endsWith("1")) {
		   if(value == 11) {
			   return number + "th";
		   } else {
			   return number + "st";
		   }
		} else if(number.endsWith("2")) {
		   if(value == 12) {
			   return number + "th";
		   } else {
			   return number + "nd";
		   }
		} else if(number.endsWith("3")) {
		   if(value == 13) {
			   return number + "th";
		   } else {
			   return number + "rd";
		   }
		} else {
			return number + "th";
		}
	}

	private String get12HourFormatString(String hour, String min, String sec) {

	   String AM = "am";
	   String PM = "pm";
	   String MIDNIGHT = "Midnight";
	   String NOON = "Noon";
	   String AMPM = "am";

	   String time = null;

	   int h = Integer.parseInt(hour);
	   int m = -1;
	   int s = -1;

	   if(min != null)
		  m = Integer.parseInt(min);

	   if(sec != null)
		  s = Integer.parseInt(sec);

	   // If the time is exactly on the hour, return only the hour, midnight or noon
	   if((m == -1 || m == 0) && (s == -1 || s == 0)) {
		  if(h == 0) {
			 time = MIDNIGHT;
		  } else if (h == 12) {
			 time = NOON;
		  } else if (h > 12) {
			 time = (h - 12) + PM;
		  } else {
			 time = h + AM;
		  }
	   } else {
		  if(h >= 12) {
			 // Hour 12 stays 12 with pm, and hours 13-23 drop by 12. Hour 0 becomes 12am.
			 h = ( h == 12 ) ? h : h - 12;
			 AMPM = PM;
		  } else if (h == 0) {
			 h = 12;
			 AMPM = AM;
		  }

		  if(min != null) {
			 min = (min.length() == 1) ? "0" + min : min;
		  }

		  if(sec != null) {
			 sec = (sec.length() == 1) ? "0" + sec : sec;
		  }

		  // Given a second and a minute value
		  if(min != null && sec != null) {
			 time = h + ":" + min + ":" + sec + AMPM;
		  // Optional Given a minute
		  } else if (min != null) {
			 time = h + ":" + min + AMPM;
		  }
	   }

	   return time;
    }

    private void validate() throws CronException
    {
		final int[] shortMonths = { Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER };
		final int[] badFebDays = { 29, 30 };
		// Month is February and Day of Month 30 or 31
		if ( bMonths[Calendar.FEBRUARY] )  
		{
			// February is rejected only when it is the only month and the only days chosen are
			// among 29 and 30, which are the 30th and 31st once made one-based.
			if ( validMonths.length == 1 && validDaysOfMonth.length == count(badFebDays,bDaysOfMonth) )
			{
				throw new CronException("The 30th and 31st are not valid day for February, invalid date selected");
			}
		}
		// Months with 30 days and Day of Month 31
		else if ( validMonths.length == count(shortMonths,bMonths) &&
		          validDaysOfMonth.length == 1 &&
		          bDaysOfMonth[30] )
		{
			throw new CronException("The 31st is not a valid day for the selected months, invalid date selected");
		}
    }
    
    private int count(int[] values, boolean[] flags)
    {
		int count = 0;
		for ( int i = 0; i < values.length; i++ )
		{
			if ( flags[values[i]] )
			{
				count++;
			}
		}
		return count;
    }

}
