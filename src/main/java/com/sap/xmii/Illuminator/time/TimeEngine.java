/*
 * Turns a TimeParams bundle into a QueryTimes start and end pair in epoch milliseconds. run picks
 * one source in a fixed priority: a named schedule (shift) first, then a named time period, then a
 * natural-language Time expression, then explicit start date, end date and duration. Every path
 * ends in setTimes, which collapses a reversed range and, when future times are not allowed, pulls
 * a bound back to the current clock. The class keeps no state beyond its logger, so each result
 * depends only on the parameters and the moment of the call. Failures surface as LHException
 * carrying a message key.
 */
package com.sap.xmii.Illuminator.time;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.util.NLDate;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;

public class TimeEngine {

    private static final Logger LOG               = new Logger(TimeEngine.class);

    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * methods.
     */
    private TimeEngine() {

    }

    /**
     * The method returns as soon as one source applies. A schedule wins over a time period, and a
     * period wins over a Time expression. Explicit dates are used only when the other three are
     * absent, and each branch can throw LHException for a name or expression that does not
     * resolve.
     */
    public static QueryTimes run(TimeParams timeParams) throws SQLException {
        LOG.info(timeParams);
        // Check if shift exists (support for shift times), give it priority
        QueryTimes qtimes = setTimeShift(timeParams);
        // setTimeShift returns null only when no schedule is named; a named schedule that cannot
        // be resolved throws rather than falling through.
        if (qtimes != null) {
            return qtimes;
        }

        String sTimePeriod = timeParams.getTimePeriod();

        if (sTimePeriod != null) {
            return setTimePeriod(timeParams);
        }

        String sTimes = timeParams.getTime();

        if (sTimes != null) {
            return setNLTimes(timeParams);
        }

        return extractTimes(timeParams);

    }

    /**
     * extract the start and end times from the input information
     * (start date, end date, duration and duration units)
     * 
     * @param timeParams
     *            the time parameters to use
     * @return QueryTimes object with the start/end times
     */
    public static QueryTimes extractTimes(TimeParams timeParams) {
        // Long.MIN_VALUE marks a bound that is unset or failed to parse; the final check after the
        // branches rejects any bound still holding it.
        long lStart = Long.MIN_VALUE;
        long lEnd = Long.MIN_VALUE;
        int iDuration = 0;
        try {
            // A missing, empty or non-numeric duration falls back to 60 units.
            if (!StringUtil.isNullOrEmpty(timeParams.getDuration()))
                iDuration = Integer.parseInt(timeParams.getDuration());
            else
                iDuration = 60;
        }
        catch (NumberFormatException e) {
            iDuration = 60;
        }
        long lTUnit;
        // lTUnit is multiplied by 1000 below to reach milliseconds, so it counts seconds per unit;
        // with no units the default of 60 makes the duration minutes.
        if (timeParams.getUnits() == null) {
            lTUnit = 60L;
        }
        else {
            lTUnit = TimeUtil.convertUnitsToVal(timeParams.getUnits());

        }
        // Example: duration "30" with no units gives 30 * 60 * 1000 = 1,800,000 ms, half an hour.
        // The product is computed as a long because lTUnit is long.
        long lfactor = iDuration * lTUnit * 1000L;

        // --- extract times based on the timeParams provided
        if (StringUtil.isNullOrEmpty(timeParams.getStartDate()) && StringUtil.isNullOrEmpty(timeParams.getEndDate()))
            return setDefaults(iDuration, lTUnit, timeParams.AllowFuture());
        else if (StringUtil.isNullOrEmpty(timeParams.getStartDate()) && !StringUtil.isNullOrEmpty(timeParams.getEndDate())) {
            // With only an end date the window reaches back by the duration. Math.abs keeps a
            // negative duration from placing the start after the end, so "-30" and "30" give the
            // same range.
            lEnd = TimeUtil.stringToTime(timeParams.getEndDate(), timeParams.getFormat());
            if (lEnd > Long.MIN_VALUE)
                lStart = lEnd - Math.abs(lfactor);
        }
        else if (!StringUtil.isNullOrEmpty(timeParams.getStartDate()) && StringUtil.isNullOrEmpty(timeParams.getEndDate())) {
            // With only a start date the window runs forward from it by the absolute duration.
            lStart = TimeUtil.stringToTime(timeParams.getStartDate(), timeParams.getFormat());
            if (lStart > Long.MIN_VALUE)
                lEnd = lStart + Math.abs(lfactor);
        }
        else {
            // With both dates the duration is ignored, and each date is parsed with the query's
            // format first.
            lStart = TimeUtil.stringToTime(timeParams.getStartDate(), timeParams.getFormat());
            lEnd = TimeUtil.stringToTime(timeParams.getEndDate(), timeParams.getFormat());
            // When both parses fail, both dates are reparsed with the original format; if that
            // also fails, the check after this block throws.
            if (lStart == Long.MIN_VALUE && lEnd == Long.MIN_VALUE) {
                // -- not valid input, try again with the input format
                if (LOG.isWarnEnabled())
                    LOG.warn("time engine format mismatch. Using template default.");
                lStart = TimeUtil.stringToTime(timeParams.getStartDate(), timeParams.getOriginalFormat());
                lEnd = TimeUtil.stringToTime(timeParams.getEndDate(), timeParams.getOriginalFormat());
            }
            else if (lStart == Long.MIN_VALUE) {
                // When only the start failed, it is rewritten from the original format into the
                // query format and then parsed, so both bounds end up read under one format. Any
                // exception from the conversion becomes INVALID_DATE_FORMAT.
                try {
                    lStart = TimeUtil.stringToTime(TimeUtil.stringToFormattedTimeString(timeParams.getStartDate(), timeParams.getOriginalFormat(), timeParams
                            .getFormat()), timeParams.getFormat());
                }
                catch (Exception e) {
                    LOG.error("Unable to parse start times, invalid date format");
                    throw new LHException("INVALID_DATE_FORMAT");
                }
            }
            else if (lEnd == Long.MIN_VALUE) {
                // This applies the same conversion to the end date when only the end date failed.
                try {
                    lEnd = TimeUtil.stringToTime(TimeUtil.stringToFormattedTimeString(timeParams.getEndDate(), timeParams.getOriginalFormat(), timeParams
                            .getFormat()), timeParams.getFormat());
                }
                catch (Exception e) {
                    LOG.error("Unable to parse end times, invalid date format");
                    throw new LHException("INVALID_DATE_FORMAT");
                }
            }
        }

        // check if the lStart or lEnd were proper, exit w/an invalid date format
        if (lStart == Long.MIN_VALUE || lEnd == Long.MIN_VALUE) {
            LOG.error("Unable to parse start and end times, invalid date format");
            throw new LHException("INVALID_DATE_FORMAT");
        }
        // Range ordering and future clamping are left to setTimes.
        return setTimes(lStart, lEnd, timeParams.AllowFuture());
    }

    /**
     * Convenience function that sets the time, independant of what we need to do
     * with AllowFuture (basically getting the correct time)
     */
    private static long allowForFuture(long original, boolean allowFuture) {
        // The value comes back unchanged when future times are allowed or it is not past the
        // current clock; otherwise the current time replaces it. Example: with allowFuture false,
        // an end one hour ahead becomes now.
        long result = original;
        if (!allowFuture && (original > System.currentTimeMillis())) {
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * With no dates the window is anchored at the current time. A non-negative duration reaches
     * back from now, so 60 minutes gives now minus 3,600,000 to now. A negative duration starts at
     * now and reaches forward, because subtracting a negative product adds it.
     */
    private static QueryTimes setDefaults(int iDuration, long lTUnit, boolean bAllowFuture) {
        long lEndDate = 0L;
        long lStartDate = 0L;
        if (iDuration < 0) {
            lStartDate = System.currentTimeMillis();
            lEndDate = lStartDate - (iDuration * lTUnit * 1000L);
        }
        else {
            lEndDate = System.currentTimeMillis();
            lStartDate = lEndDate - (iDuration * lTUnit * 1000L);
        }
        return setTimes(lStartDate, lEndDate, bAllowFuture);
    }

    private static QueryTimes setTimes(long lStart, long lEnd, boolean bAllowFuture) {
        // -1 counts as an invalid bound here; if either value equals it, the call throws
        // INVALID_START_END_TIMES.
        if (lStart != -1L && lEnd != -1L) {

            // a start after the end collapses the range to the start time
            if (lStart > lEnd)
                lEnd = lStart;

            // Clamping runs after the reorder check, so with future disallowed a range lying
            // wholly ahead of now shrinks to the current time.
            QueryTimes times = new QueryTimes(allowForFuture(lStart, bAllowFuture), allowForFuture(lEnd, bAllowFuture));

            return times;
        }
        else {
            LOG.error("Invalid start and end times, both values are -1");
            throw new LHException("INVALID_START_END_TIMES");

        }
    }

    /**
     * The Time parameter is read as an expression with an optional time of day after "@". The part
     * before it goes to NLDate as the period and the part after as the time, with "00:00:00" used
     * when no "@" is present.
     */
    private static QueryTimes setNLTimes(TimeParams timeParams) {
        String sTimes = timeParams.getTime();
        QueryTimes qt = null;

        if (sTimes != null) {
            final String DEFAULT_TIME = "00:00:00";
            String time;
            String sTimeUnit;
            String sDuration;
            int iDur = 0;
            time = DEFAULT_TIME;
            sTimeUnit = timeParams.getUnits();
            sDuration = timeParams.getDuration();
            // A duration that is missing, non-numeric or zero becomes 60. The units go to NLDate
            // exactly as given, null included.
            try {
                iDur = Integer.parseInt(sDuration);
            }
            catch (NumberFormatException nfe) {

            }

            if (iDur == 0)
                iDur = 60;

            // Splitting at the first "@" leaves any later "@" characters in the time part.
            int loc = sTimes.indexOf("@");
            if (loc > -1) {
                time = sTimes.substring(loc + 1, sTimes.length());
                sTimes = sTimes.substring(0, loc);
            }

            long[] times = NLDate.getTimePeriod(sTimes, time, iDur, sTimeUnit);
            // A null from NLDate means the expression did not resolve, and that is an error rather
            // than a fallback to the other parameters.
            if (times != null) {
                boolean bAllowFuture = timeParams.AllowFuture();
                qt = setTimes(times[0], times[1], bAllowFuture);

                return qt;
            }
            else {
                LOG.error("Invalid time period");
                throw new LHException("INVALID_START_END_TIMES");
            }
        }

        // This is reached only when no Time is set, giving null.
        return qt;
    }

    /**
     * A name recognised as a system period is resolved there and the stored lookup is skipped. The
     * method returns null when no period is named; run avoids that case by checking first.
     */
    public static QueryTimes setTimePeriod(TimeParams timeParams) throws SQLException {
        String sTimePeriod = timeParams.getTimePeriod();
        if (sTimePeriod != null) {

            boolean bAllowFuture = timeParams.AllowFuture();
            if (TimePeriodManager.isSystemTimePeriod(sTimePeriod)) {
                TimePeriod keyword = TimePeriodManager.getSystemTimePeriod(sTimePeriod);
                QueryTimes qt = setTimes(keyword.getStartTime(), keyword.getEndTime(), bAllowFuture);
                return qt;
            }

            // An unknown name throws INVALID_TIMEPERIOD carrying the name.
            TimePeriod tp = TimePeriodManager.get(sTimePeriod);
            if (tp != null) {

                QueryTimes qt = setTimes(tp.getStartTime(), tp.getEndTime(), bAllowFuture);
                return qt;

            }
            else {
                LOG.error("Time period collection '" + sTimePeriod + "' is not valid");
                throw new LHException("INVALID_TIMEPERIOD", sTimePeriod);
            }
        }
        return null;
    }

    /**
     * Returns null only when no schedule is named, which lets run try the other sources.
     */
    private static QueryTimes setTimeShift(TimeParams timeParams) throws SQLException {
        String sShift = timeParams.getSchedule();
        QueryTimes qt = null;
        if (sShift == null) {
            return null;
        }

        boolean bAllowFuture = timeParams.AllowFuture();
        Schedule TShift = ScheduleManager.get(sShift);
        // A schedule that is unknown or has no valid time periods is an error, not a cue to ignore
        // it.
        if ((TShift == null) || !TShift.hasValidTimePeriods()) {
            LOG.error("Invalid shift " + sShift);
            throw new LHException("INVALID_SHIFT", sShift);
        }

        String sTimePeriod = timeParams.getTimePeriod();

        // No time period, or one matching the current-shift name regardless of case, selects the
        // schedule's period containing the current time.
        if ((sTimePeriod == null) || sTimePeriod.equalsIgnoreCase(TimePeriodManager.CURRENT_SHIFT.getName())) {
            TimePeriod tp = TShift.getCurrentTimePeriod(System.currentTimeMillis());
            if (tp != null) {
                qt = setTimes(tp.getStartTime(), tp.getEndTime(), bAllowFuture);
                return qt;
            }
            else {
                LOG.error("No time period was found in the selected schedule that corresponds to the current shift");
                throw new LHException("INVALID_TIMEPERIOD", sTimePeriod);
            }

        }
        else if (sTimePeriod.equalsIgnoreCase(TimePeriodManager.PREVIOUS_SHIFT.getName())) {
            // A period matching the previous-shift name selects the schedule's period before the
            // current one.
            TimePeriod tp = TShift.getPreviousPeriod(System.currentTimeMillis());
            if (tp != null) {
                qt = setTimes(tp.getStartTime(), tp.getEndTime(), bAllowFuture);
                return qt;
            }
            else {
                LOG.error("No time period was found in the selected schedule that corresponds to the previous shift");
                throw new LHException("INVALID_TIMEPERIOD", sTimePeriod);
            }
        }
        else {
            // Any other period name is resolved on its own through setTimePeriod; the schedule
            // only had to exist and be valid.
            return setTimePeriod(timeParams);
        }
    }

    /**
     * Resolves the query times for KPI based queries. When filtering by date and time,
     * a time period as well as start and end dates are required.
     */
    public static QueryTimes runForKPIQuery(TimeParams timeParams, boolean filterUsingDateAndTime) throws SQLException
    {
        LOG.info(timeParams);
        String timePeriod = timeParams.getTimePeriod();
        String startDate = timeParams.getStartDate();
        String endDate = timeParams.getEndDate();

        // Date-and-time filtering demands a time period, a start date and an end date, checked in
        // that order so a missing period is reported first. Without this filtering the normal
        // priority in run applies.
        if(filterUsingDateAndTime)
        {
            if(StringUtil.isNullOrEmpty(timePeriod))
            {
                LOG.error("Time Period field is null");
                throw new LHException("INVALID_TIMEPERIOD", timePeriod);
            }
            if(StringUtil.isNullOrEmpty(startDate) || StringUtil.isNullOrEmpty(endDate))
            {
                LOG.error("Start Date or End date is null");
                throw new LHException("INVALID_DATES");
            }
            // the times are taken from the start and end dates passed in
            return extractTimes(timeParams);
        }
        else
        {
            return run(timeParams);
        }
    }
}
