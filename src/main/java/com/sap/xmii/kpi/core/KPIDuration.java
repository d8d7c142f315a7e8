/*
 * Holds a named duration with its start and end timestamps, and turns a duration name into such a
 * span. The name "Custom" takes its bounds from two custom options of the OData query, parsed as
 * XML Schema dateTime text; any other name is resolved by the time engine. Either path returns a
 * new instance, and a bad or missing input is reported as a KPIODataException with a message key.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.kpi.odataservice.KPIODataConstants;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import org.odata4j.producer.QueryInfo;

public class KPIDuration{
    
    private String durationName;
    private Timestamp startDate;
    private Timestamp endDate;
    
    public KPIDuration(String kpiDurationStr, Timestamp startDate, Timestamp endDate) {

      this.durationName = kpiDurationStr;
      this.startDate = startDate;
      this.endDate = endDate;
      
    }
    
    
    public KPIDuration() {
      
    }
    
    public String getDurationName() {
      return durationName;
    }


    public void setDurationName(String durationName) {
      this.durationName = durationName;
    }


    public Timestamp getStartDate() {
      return startDate;
    }


    public void setStartDate(Timestamp startDate) {
      this.startDate = startDate;
    }


    public Timestamp getEndDate() {
      return endDate;
    }


    public void setEndDate(Timestamp endDate) {
      this.endDate = endDate;
    }


    // Given a Duration as a String, Convert Duration to a Start and End time.
    public static KPIDuration getTimesByDuration(String kpiDurationName, QueryInfo urlParameters) throws KPIODataException  {
        KPIDuration resultDuration = null;
        // The match ignores case, so "custom" or "CUSTOM" also take the custom path; a null name
        // fails the literal's equalsIgnoreCase and goes to the time engine.
        if( "Custom".equalsIgnoreCase(kpiDurationName)){
            resultDuration = calculateCustomTimes(kpiDurationName, urlParameters);
        } else {
            resultDuration = calculateDefaultTimes(kpiDurationName);
        }
        return resultDuration;
    }
    
    // Resolves a named duration through the time engine.
    public static KPIDuration calculateDefaultTimes(String kpiDurationStr) throws KPIODataException {
        // Only the duration name and the true flag are supplied; every other engine parameter is
        // left null.
        TimeParams timeParams = new TimeParams(null, null, null, null, null, null, null, kpiDurationStr, true, null);
        QueryTimes times = null;
        try {
            times = TimeEngine.run(timeParams);
        } catch (Exception e) {
            // Any failure of the engine, whatever its type, becomes an invalid-defined-duration
            // error carrying the duration name.
            throw new KPIODataException("ERROR_DEFINED_DURATION_PARAMETER_INVALID", "Duration", kpiDurationStr);
        }
        // The engine's start and end times are passed straight to Timestamp's millisecond
        // constructor, so no time-zone adjustment is made here.
        return new KPIDuration(kpiDurationStr, new Timestamp(times.getStartTime()), new Timestamp(times.getEndTime())); 
    }
    
    private static KPIDuration calculateCustomTimes(String duration, QueryInfo urlParameters) throws KPIODataException {
        String startDateStr = urlParameters.customOptions.get(KPIODataConstants.KPI_DURATION_STARTDATE);
        String endDateStr = urlParameters.customOptions.get(KPIODataConstants.KPI_DURATION_ENDDATE);
        
        // Both options are required; a null or empty value in either one rejects the request
        // before any parsing.
        if ((StringUtil.isNullOrEmpty(startDateStr)) || (StringUtil.isNullOrEmpty(endDateStr))) {
            StringBuilder sb = new StringBuilder();
            // The message names both options, whichever one is missing, joined by the separator
            // "', '".
            sb.append(KPIODataConstants.KPI_DURATION_STARTDATE).append("', '").append(KPIODataConstants.KPI_DURATION_ENDDATE);
            
            throw new KPIODataException("ERROR_CUSTOM_DURATION_PARAMETER_MISSING", "Duration", "Custom", sb.toString());
        }
        
        // DatatypeConverter accepts the XML Schema dateTime form; text it cannot parse throws its
        // own IllegalArgumentException rather than a KPIODataException.
        Calendar calStart = DatatypeConverter.parseDateTime(startDateStr);
        Calendar calEnd = DatatypeConverter.parseDateTime(endDateStr);
        
        // The test is strict, so a start equal to the end is accepted as a zero-length span.
        if (calStart.after(calEnd)) {
            throw new KPIODataException("ERROR_CUSTOM_DURATION_PARAMETER_INVALID", KPIODataConstants.KPI_DURATION_STARTDATE, KPIODataConstants.KPI_DURATION_ENDDATE);
        }
        
        // getTimeInMillis gives the absolute instant, so any offset written in the parsed text is
        // already applied.
        return new KPIDuration(duration, new Timestamp(calStart.getTimeInMillis()), new Timestamp(calEnd.getTimeInMillis())); 
    }    

    private static Timestamp correctTimeZoneInformation(long dateTimeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTimeInMillis);
        
        return correctTimeZoneInformation(cal);
    }    
        
    private static Timestamp correctTimeZoneInformation(Calendar calendar) {              
        TimeZone z = calendar.getTimeZone();
        int offset = z.getRawOffset();
        if(z.inDaylightTime(new Date())){
            offset = offset + z.getDSTSavings();
        } 
        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;
        calendar.add(Calendar.HOUR_OF_DAY, (offsetHrs));
        calendar.add(Calendar.MINUTE, (offsetMins));

        return new Timestamp(calendar.getTimeInMillis());
    }    
}
