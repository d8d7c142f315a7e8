/*
 * Holds one query's raw time parameters as strings: schedule, time period, Time expression, start
 * and end dates, duration, units, date format and a fallback original format, plus an allow-future
 * flag. Instances come from a property map, from QueryData, from explicit values, or are combined
 * with merge. All of these go through set, which copies only non-empty strings, so an empty input
 * never clears an existing value. TimeEngine reads these values to choose and compute the query
 * window.
 */
package com.sap.xmii.Illuminator.time;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.HashMap;

public class TimeParams {

    private String  _Shift;
    private String  _TimePeriod;
    private String  _Times;
    private String  _EndDate;
    private String  _StartDate;
    private String  _Duration;
    private String  _Units;
    private String  _Format;
    private String  _originalFormat;
    /**
     * True holds only for the no-argument constructor; the map and QueryData constructors pass
     * false as the default to safeStringToBoolean when reading AllowFuture.
     */
    private boolean bAllowFuture = true;

    public TimeParams() {
    }

    /**
     * Reads the same parameter names as the QueryData constructor, but takes the original format
     * from an OriginalDateFormat entry rather than from the template.
     */
    @SuppressWarnings("rawtypes")
    public TimeParams(HashMap map) {
        set(
            PropertiesUtil.getPropertyValue(map, "StartDate"),
            PropertiesUtil.getPropertyValue(map, "EndDate"),
            PropertiesUtil.getPropertyValue(map, "Duration"),
            PropertiesUtil.getPropertyValue(map, "DurationUnits"),
            PropertiesUtil.getPropertyValue(map, "DateFormat"),
            PropertiesUtil.getPropertyValue(map, "Schedule"),
            PropertiesUtil.getPropertyValue(map, "Time"),
            PropertiesUtil.getPropertyValue(map, "TimePeriod"),
            ConversionUtil.safeStringToBoolean(PropertiesUtil.getPropertyValue(map, "AllowFuture"), false),
            PropertiesUtil.getPropertyValue(map, "OriginalDateFormat")
        );
    }

    /**
     * Get the TimeParameters from the Query Data. The template's DateFormat will be used as the
     * original format in this value.
     */
    public TimeParams(QueryData data) {
        set(data.getParameters().getRawParameter("StartDate"),
            data.getParameters().getRawParameter("EndDate"),
            data.getParameters().getRawParameter("Duration"),
            data.getParameters().getRawParameter("DurationUnits"),
            data.getParameters().getRawParameter("DateFormat"),
            data.getParameters().getRawParameter("Schedule"),
            data.getParameters().getRawParameter("Time"),
            data.getParameters().getRawParameter("TimePeriod"),
            ConversionUtil.safeStringToBoolean(data.getParameters().getRawParameter("AllowFuture"), false),
            // pull the format from the source
            data.getParameters().getTemplateParameter("DateFormat"));
            
    }

    /**
     * Overlays another instance onto this one. Its non-empty strings replace the current ones, its
     * null or empty ones leave them alone, and its allow-future flag always wins.
     */
    public void merge(TimeParams params) {
        set(params.getStartDate(),
            params.getEndDate(),
            params.getDuration(),
            params.getUnits(),
            params.getFormat(),
            params.getSchedule(),
            params.getTime(),
            params.getTimePeriod(),
            params.AllowFuture(),
            params._originalFormat);
    }

    /**
     * Argument order differs from field order (start before end, schedule before time). The
     * constructors and merge all depend on that order, and since the arguments are all strings,
     * reordering them would swap values without a compile error.
     */
    public void set(String sStartDate,
                    String sEndDate,
                    String sDuration,
                    String sUnits,
                    String sFormat,
                    String sSchedule,
                    String sTime,
                    String sPeriod,
                    boolean AllowFuture,
                    String originalFormat) {
        // only non-empty values replace the current ones
        if (sEndDate != null && sEndDate.length() != 0)
            _EndDate = sEndDate;
        if (sStartDate != null && sStartDate.length() != 0)
            _StartDate = sStartDate;
        if (sDuration != null && sDuration.length() != 0)
            _Duration = sDuration;
        if (sUnits != null && sUnits.length() != 0)
            _Units = sUnits;
        if (sFormat != null && sFormat.length() != 0)
            _Format = sFormat;
        if (sSchedule != null && sSchedule.length() != 0)
            _Shift = sSchedule;
        if (sTime != null && sTime.length() != 0)
            _Times = sTime;
        if (sPeriod != null && sPeriod.length() != 0)
            _TimePeriod = sPeriod;
        // The flag has no empty state, so unlike the strings it is always overwritten.
        bAllowFuture = AllowFuture;
        if (originalFormat != null && originalFormat.length() != 0)
            _originalFormat = originalFormat;
    }

    /**
     * Example: passing null for schedule, time and period, as TimePeriod does, leaves those fields
     * null, so TimeEngine falls through to the date path.
     */
    public TimeParams(String sStartDate, String sEndDate, String sDuration, String sUnits, String sFormat, String sSchedule, String sTime, String sPeriod, boolean AllowFuture, String originalFormat) {
        set(sStartDate, sEndDate, sDuration, sUnits, sFormat, sSchedule, sTime, sPeriod, AllowFuture, originalFormat);

    }

    public String getEndDate() {
        return _EndDate;
    }

    /**
     * TimeEngine reads this flag to decide whether bounds past the current time are pulled back to
     * it.
     */
    public boolean AllowFuture() {
        return bAllowFuture;
    }

    public String getStartDate() {
        return _StartDate;
    }

    public String getDuration() {
        return _Duration;
    }

    public String getUnits() {
        return _Units;
    }

    public String getFormat() {
        return _Format;
    }

    /**
     * The direct setters assign as given, so unlike set they can clear a field with null or an
     * empty string.
     */
    public void setEndDate(String s) {
        _EndDate = s;
    }

    public void setStartDate(String s) {
        _StartDate = s;
    }

    public void setDuration(String s) {
        _Duration = s;
    }

    public void setUnits(String s) {
        _Units = s;
    }

    public void setFormat(String s) {
        _Format = s;
    }

    public String getTime() {
        return _Times;
    }

    public String getTimePeriod() {
        return _TimePeriod;
    }

    public String getSchedule() {
        return _Shift;
    }

    public void setAllowFuture(boolean b) {
        bAllowFuture = b;
    }

    /**
     * The original format passed to the query. This will be used as a fallback
     * incase the format used in the query fails when parsing date strings.
     */
    public String getOriginalFormat() {
        return this._originalFormat;
    }

    @Override
    public String toString() {
        // The output omits _originalFormat; TimeEngine logs this string at the start of run and
        // runForKPIQuery.
        StringBuffer buf = new StringBuffer();
        buf.append(TimeParams.class.getSimpleName());
        buf.append("[_Shift=").append(_Shift);
        buf.append(",_TimePeriod=").append(_TimePeriod);
        buf.append(",_Times=").append(_Times);
        buf.append(",_EndDate=").append(_EndDate);
        buf.append(",_StartDate=").append(_StartDate);
        buf.append(",_Duration=").append(_Duration);
        buf.append(",_Units=").append(_Units);
        buf.append(",_Format=").append(_Format);
        buf.append(",bAllowFuture=").append(bAllowFuture);
        buf.append(']');
        return buf.toString();
    }
}
