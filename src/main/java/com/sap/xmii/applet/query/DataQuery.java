/*
 * Holds one query template's properties along with per-instance overrides and extra parameters,
 * encodes them as a URL-style post body, sends it over a ServiceConnection and reads the binary
 * protocol result. Start and end dates are kept twice: as strings in the property maps and as
 * millisecond values in lStartDate and lEndDate. setStartDate and setEndDate parse strings into
 * milliseconds with a lazily built formatter in the query time zone, syncDates formats
 * milliseconds back into strings, and buildPostData re-renders the millisecond values before
 * encoding. execute records status, error text and cache flags, then re-syncs both dates from the
 * result. A single listener receives date-range and contents events, and any exception it throws
 * is swallowed.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.common.SessionPropertyAccess;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.protocol.PropertyCollection;
import com.sap.xmii.protocol.ProtocolReader;
import com.sap.xmii.protocol.ProtocolReaderLoginException;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.UserMessage;
import com.sap.xmii.protocol.UserMessageSeverity;

import java.io.DataInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Subclasses decide whether the query is time based and supply its type and column names; all
 * property storage, date handling and transport live here.
 */
public abstract class DataQuery implements DataQueryJS
   {
   /**
    * Default content type; the no-argument buildPostData passes it, and it is sent as the
    * Content-Type entry.
    */
   public static final String BINARY_PROTOCOL = "raw/xmii";

   // Constants
   public static final int MAX_PARAMS = 32;
   public static final int MAX_XPARAMS = 16;
   public static final int MAX_COLUMNS = 255;

   /**
    * 1000 * 60 * 60 = 3,600,000, which fits in int arithmetic; adjustDate subtracts it as the
    * daylight-saving hour.
    */
   public static final long MILLISECONDS_PER_HOUR = 1000 * 60 * 60;

   /**
    * execute sets statusMessage to one of these three texts: this one on a valid result,
    * NO_DATA_MESSAGE on a FAILED status or other error, NOT_LOGGED_IN_MESSAGE on a login
    * exception.
    */
   public static final String EMPTY_MESSAGE = "---";
   public static final String NO_DATA_MESSAGE = "No Data Available";
   public static final String NOT_LOGGED_IN_MESSAGE = "Authentication Requested";

   private String templateName = null; // name of the query template

   /**
    * Properties defined by the query template
    */
   protected Map<String, String> templateProperties = null;

   /**
    * Map to hold query property overrides, the name and value are stored
    * in clear text
    */
   protected Map<String, String> overrides = new HashMap();

   /**
    * Additional properties to pass with the query.
    */
   protected Map<String, String> extra = new HashMap();

   /**
    * Used both by the date formatter and by adjustDate, and is never null after construction
    * because the constructor sets the default zone.
    */
   protected TimeZone tz;

   // Convenience variables
   protected long lTimeZoneOffset = 0L;
   /**
    * The raw offset above excludes daylight saving; this flag lets adjustDate skip the
    * inDaylightTime check for zones that never shift.
    */
   protected boolean bUsesDaylightSavings = false;

   // Listener for QueryChangedEvents
   protected QueryChangeListener listener;

   // Preprocessed start and end dates
   protected long lStartDate = 0;
   /**
    * 0 means no date. A string that fails to parse leaves -1 here, and buildPostData only
    * re-renders values above 0.
    */
   protected long lEndDate = 0;

   /**
    * Fallback pattern that getDateFormat returns when the template's DateFormat property is
    * missing or empty.
    */
   protected String dateFormat="MM/dd/yyyy HH:mm:ss";
   private static final String DEFAULT_DATE_TIME = "yyyy-MM-dd HH:mm:ss z";
   /**
    * Only getCachedTime uses this pattern; null or empty falls back to DEFAULT_DATE_TIME.
    */
   private String displayFormat;

   /**
    * Flag is true if data is valid
    */
   private boolean validResult = false;

   /**
    * Status message to show
    */
   private String statusMessage = EMPTY_MESSAGE;
   /**
    * Set by execute to the text of the last ERROR or FATAL user message, or to the exception's
    * message. A successful run does not reset it.
    */
   private String lastErrorMessage = EMPTY_MESSAGE;

   /**
    * Creates a query for the given template and its properties
    */
   public DataQuery(String quertTemplateName, Map<String, String> templateProperties)
      {
      this.templateName = quertTemplateName;
      // The map is stored by reference, not copied, so the isCached and cachedTime entries written
      // by execute land in the caller's map.
      this.templateProperties = templateProperties;

      // Goes through setTimeZone rather than assigning tz directly so the cached offset and DST
      // flag are filled in too.
      setTimeZone(TimeZone.getDefault());
      }

   /**
    * Timezone accessor methods, timezone is used to adjust dates
    * when SystemDateFormatter used for parsing and formating
    */
   public TimeZone getTimeZone()
      {
      return tz;
      }

   /**
    * The offset and DST flag are cached for adjustDate. The cached formatter is reset here, so
    * the next format or parse uses the new zone.
    */
   public void setTimeZone(TimeZone tz)
      {
      this.tz = tz;
      // Raw offset in milliseconds without daylight saving; for example, a zone one hour east of
      // UTC gives 3,600,000.
      this.lTimeZoneOffset = tz.getRawOffset();
      this.bUsesDaylightSavings = tz.useDaylightTime();
      systemDateFormatter = null;
      }

   public abstract boolean isTimeBasedQuery();

   public String getQueryTemplateName()
      {
      return templateName;
      }

   public abstract String getQueryType();

   /**
    * Returns the names of the properties.
    */
   public String[] getPropertyNames()
      {
      // Only template keys are listed; keys written straight into overrides (Trace, Debug,
      // AllowFuture) do not appear unless the template defines them.
      return this.templateProperties.keySet().toArray(new String[0]);
      }

   /**
    * Returns the override value of a property, or the template value if not overridden
    */
   public String getProperty(String name)
      {
      // An override always wins. The result is null only when the name is in neither map.
      String value = overrides.get(name);

      if (value == null)
         value = templateProperties.get(name);

      return value;
      }

   /**
    * Sets a property value. Properties not defined by the template are ignored;
    * a value equal to the template value clears the override.
    */
   public void setProperty(String name, String value)
      {
      // Don't allow creation of properties not associated with this template
      String tvalue = templateProperties.get(name);

      // A name absent from the template is dropped silently, so each property setter here is a
      // no-op for templates that lack that property.
      if (tvalue == null)
         return;

      // Null is stored as an empty string. If the template value is non-empty, the property ends
      // up overridden to "".
      if (value == null)
         value = "";

      // Set or clear the override value
      if (tvalue.equals(value))
         {
         // Overrides hold only values that differ from the template, so buildPostData sends just
         // the changed properties.
         overrides.remove(name);
         }
      else
         {
         overrides.put(name, value);
         }
      }

   /**
    * Sets all the properties at once
    */
   public void setProperties(Map<String, String> props)
      {
      if (props == null)
         return;

      for (Map.Entry<String, String> entry : props.entrySet())
         {
         setProperty(entry.getKey(), entry.getValue());
         }
      }

   /**
    * Override the query properties with applet settings
    */
   public void setProperties(BaseApplet applet)
      {
      if (applet == null)
         return;

      boolean hasSessionValues = false;

      // Only parameters whose names match template properties are read from the applet; other
      // applet parameters are ignored.
      for (String name : templateProperties.keySet())
         {
         String value = applet.getParameter(name);

         if (value != null)
            {
            applet.getLogger().debug("Settting query property " + name + ": " + value);

            setProperty(name, value);

            // A value holding both braces is taken as containing session placeholders; one such
            // value is enough to trigger the bind below.
            if (!hasSessionValues && value.contains("{") && value.contains("}"))
               {
               hasSessionValues = true;
               }
            }
         }

      if (hasSessionValues)
         {
         // Hands the whole overrides map, not only the braced values, to
         // SessionPropertyAccess.bind along with the applet's connection and session properties.
         SessionPropertyAccess.bind(applet.getServiceConnection(), applet.getSessionProperties(), overrides);
         }
      }

   /**
    * Additional properties to send with the query
    */
   public void setExtraProperties(Map<String, String> props)
      {
      if (props == null)
         return;

      for (Map.Entry<String, String> entry : props.entrySet())
         {
         // Null or empty values are skipped, and any existing entry under that key is left in
         // place, unlike setExtraProperty, which removes it.
         if (!StringUtil.isNullOrEmpty(entry.getValue()))
            {
            extra.put(entry.getKey(), entry.getValue());
            }
         }
      }

   public void setExtraProperty(String name, String value)
      {
      if (!StringUtil.isNullOrEmpty(value))
         {
         extra.put(name, value);
         }
      else
         {
         extra.remove(name);
         }
      }

   public String removeExtraProperty(String name)
      {
      return extra.remove(name);
      }

   public void clearExtraProperties()
      {
      extra.clear();
      }

   public boolean isTrace()
      {
      return Boolean.valueOf(getProperty("Trace")).booleanValue();
      }

   public void setTrace(boolean value)
      {
      // Writes straight into overrides, bypassing setProperty, so Trace is kept and posted even
      // when the template lacks it or has the same value; Debug and AllowFuture work the same way.
      overrides.put("Trace", String.valueOf(value));
      }

   public boolean isDebug()
      {
      return Boolean.valueOf(getProperty("Debug")).booleanValue();
      }

   public void setDebug(boolean value)
      {
      overrides.put("Debug", String.valueOf(value));
      }

   public int getCacheDuration()
      {
      return LHUtilFunctions.parseIntegerParameter(getProperty("CacheDuration"));
      }

   public void setCacheDuration(int value)
      {
      setProperty("CacheDuration", String.valueOf(value));
      }

   public String getCacheDurationUnits()
      {
      return getProperty("CacheDurationUnits");
      }

   public void setCacheDurationUnits(String value)
      {
      setProperty("CacheDurationUnits", value);
      }

   public String getConnector()
      {
      return getProperty("Connector");
      }

   public void setConnector(String value)
      {
      setProperty("Connector", value);
      }

   public String getDateFormat()
      {
      String df = getProperty("DateFormat");
      // Template or override value first; the instance dateFormat field only when that is null or
      // empty.
      if (StringUtil.isNullOrEmpty(df)) return dateFormat;// no date format in the query - stick with the applet one
      return df;
      }

   public void setDateFormat(String value)
      {
      // Has no effect on the property if the template lacks DateFormat, yet the formatter is still
      // reset and the event still fires.
      setProperty("DateFormat", value);

      // Date Format change may impact start or end date string
      systemDateFormatter = null;

      // lStartDate and lEndDate are unchanged; time-based queries re-render them in the new
      // pattern the next time buildPostData runs.
      fireQueryDateRangeChanged();
      }

   public long getDuration()
      {
      return LHUtilFunctions.parseLongParameter(getProperty("Duration"));
      }

   public void setDuration(long value)
      {
      setProperty("Duration", String.valueOf(value));
      }

   public String getDurationUnits()
      {
      return getProperty("DurationUnits");
      }

   public void setDurationUnits(String value)
      {
      setProperty("DurationUnits", value);
      }

   public String getEndDate()
      {
      return getProperty("EndDate");
      }

   public String getGroup()
      {
      return getProperty("Group");
      }

   public void setGroup(String value)
      {
      setProperty("Group", value);
      }

   public String getInlineTransform()
      {
      return getProperty("InlineTransform");
      }

   public void setInlineTransform(String value)
      {
      setProperty("InlineTransform", value);
      }

   public int getIntervalCount()
      {
      return LHUtilFunctions.parseIntegerParameter(getProperty("IntervalCount"));
      }

   public void setIntervalCount(int value)
      {
      setProperty("IntervalCount", String.valueOf(value));
      }

   public String getLastErrorMessage()
      {
      return lastErrorMessage;
      }

   // 0 if success, negative if no data
   private int nLastStatusCode = 0;

   /**
    * nLastStatusCode is the number of user messages after a valid result (0 when there are none)
    * and -1 after a FAILED status or an exception.
    */
   public int getLastStatusCode()
      {
      return nLastStatusCode;
      }

   public String getMask()
      {
      return getProperty("Mask");
      }

   public void setMask(String value)
      {
      setProperty("Mask", value);
      }

   public String getMethod()
      {
      return getProperty("Method");
      }

   public void setMethod(String value)
      {
      setProperty("Method", value);
      }

   public String getMode()
      {
      return getProperty("Mode");
      }

   public void setMode(String value)
      {
      setProperty("Mode", value);
      }

   public String getNumberFormat()
      {
      return getProperty("NumberFormat");
      }

   public void setNumberFormat(String value)
      {
      setProperty("NumberFormat", value);
      }

   public int getRowCount()
      {
      return LHUtilFunctions.parseIntegerParameter(getProperty("RowCount"));
      }

   public void setRowCount(int value)
      {
      setProperty("RowCount", String.valueOf(value));
      }

   public String getSchedule()
      {
      return getProperty("Schedule");
      }

   public void setSchedule(String value)
      {
      setProperty("Schedule", value);
      }

   /*
    * Illuminator server
    */
   public String getServer()
      {
      return getProperty("Server");
      }

   public void setServer(String value)
      {
      setProperty("Server", value);
      }

   /*
    * Service name
    */
   public String getService()
      {
      return getProperty("Service");
      }

   /*
    * Service name
    */
   public void setService(String value)
      {
      setProperty("Service", value);
      }

   public String getStartDate()
      {
      return getProperty("StartDate");
      }

   public String getStatusMessage()
      {
      // Never returns null, so callers can display the value directly.
      return statusMessage == null ? "" : statusMessage;
      }

   public String getTime()
      {
      return getProperty("Time");
      }

   public void setTime(String value)
      {
      setProperty("Time", value);
      }

   public String getTimePeriod()
      {
      return getProperty("TimePeriod");
      }

   public void setTimePeriod(String value)
      {
      setProperty("TimePeriod", value);
      }

   public boolean isAllowFuture()
      {
      return Boolean.valueOf(getProperty("AllowFuture")).booleanValue();
      }

   public void setAllowFuture(boolean value)
      {
      overrides.put("AllowFuture", String.valueOf(value));
      }

   public String getParam(int index)
      {
      return getProperty("Param." + index);
      }

   public void setParam(int index, String value)
      {
      setProperty("Param." + index, value);
      }

   public String getXParamName(int index)
      {
      return getProperty("XParamName." + index);
      }

   public void setXParamName(int index, String value)
      {
      setProperty("XParamName." + index, value);
      }

   public String getXParamValue(int index)
      {
      return getProperty("XParamValue." + index);
      }

   public void setXParamValue(int index, String value)
      {
      setProperty("XParamValue." + index, value);
      }

   public long getTotalDuration()
      {
      // The result is Duration times the value TimeUtil returns for DurationUnits times 1000; for
      // example, Duration 2 with a unit value of 3600 gives 7,200,000.
      long lTimeUnit = TimeUtil.convertUnitsToVal(getProperty("DurationUnits"));
      long lDur = getDuration();

      return lDur * lTimeUnit * 1000;
      }

   public long getDateSpan()
      {
      // Uses the preprocessed values, so the span is 0 when both dates are unset and is off by the
      // -1 marker if a parse failed.
      return getLongEndDate() - getLongStartDate();
      }

   public void resetTimePeriod()
      {
      // Each value becomes an empty-string override, or the override is removed when the template
      // value is itself empty; either way isTimePeriodSpecified then returns false.
      setSchedule("");
      setTimePeriod("");
      setTime("");
      }

   public void updateDateToCurrentTime()
      {
      // Clears both date strings and both millisecond values, firing a single date-range event,
      // before the period fields are cleared.
      syncDates(0, 0);
      resetTimePeriod();
      }

   /**
    * Get list of column names used by this query.
    * Override in query
    * @return a valid array of columns names or a zero length array
    */
   public String[] getColumnNames()
      {
      return new String[0];
      }

   public final String buildPostData()
      {
      return buildPostData(BINARY_PROTOCOL);
      }

   boolean firstRun = true;
   /**
    * Created lazily by checkDateFormatter and set back to null by setTimeZone and setDateFormat so
    * the next use picks up the new zone or pattern.
    */
   private DateFormat systemDateFormatter;

   /**
    * Returns true if a schedule, time period or time is set
    */
   public boolean isTimePeriodSpecified()
      {
      return (!StringUtil.isNullOrEmpty(getSchedule()) || !StringUtil.isNullOrEmpty(getTimePeriod()) || !StringUtil.isNullOrEmpty(getTime()));
      }

   /**
    * Build the postdata string based on the queryname, the overridden and the extra property values
    * @return String encoded request
    */
   public final String buildPostData(String contentType)
      {
      StringBuilder sPostData = new StringBuilder(8192);

      // Time-based queries take the dates from the millisecond values so they go out in the
      // current pattern and zone; other queries keep the stored strings.
      if (isTimeBasedQuery())
         {
         // Reformat the start date from the preprocessed value
         if ((lStartDate > 0) && (!StringUtil.isNullOrEmpty(getStartDate())))
            {
            // The old override and any extra entry are removed first so setProperty compares the
            // fresh text against the template value and no second StartDate goes out through the
            // extra map.
            overrides.remove("StartDate");
            extra.remove("StartDate");

            String formattedSD = checkDateString(
               lStartDate);

            setProperty("StartDate", formattedSD);
            }
         // Reformat the end date from the preprocessed value
         if ((lEndDate > 0) && (!StringUtil.isNullOrEmpty(getEndDate())))
            {
            overrides.remove("EndDate");
            extra.remove("EndDate");

            String formattedED = checkDateString(
               lEndDate);

            setProperty("EndDate", formattedED);
            }
         }
      else
         {
         // Re-apply a non-empty start date
         if (!StringUtil.isNullOrEmpty(getStartDate()))
            {
            // The value is read before the override is removed. Setting it again re-creates the
            // override only if it differs from the template, and drops any extra StartDate.
            String sd = getStartDate();
            overrides.remove("StartDate");
            extra.remove("StartDate");

            setProperty("StartDate", sd);
            }
         // Re-apply a non-empty end date
         if (!StringUtil.isNullOrEmpty(getEndDate()))
            {
            String ed = getEndDate();
            overrides.remove("EndDate");
            extra.remove("EndDate");

            setProperty("EndDate", ed);
            }
         }

      // The body begins with "&", and each later entry is also prefixed with "&", so the string is
      // meant to be appended to other request text.
      sPostData.append("&").append("QueryTemplate").append("=").append(IllumWebUtil.urlEncode(templateName));

      boolean hasDateFormat = false;
      for (Map.Entry<String, String> entry : overrides.entrySet())
         {
         // Tracks whether either map already supplies DateFormat so it is not sent twice.
         if (!hasDateFormat && entry.getKey().equals("DateFormat"))
            hasDateFormat = true;

         String value = entry.getValue();
         String key = entry.getKey();

         // Empty StartDate or EndDate overrides are left out of the body rather than sent as blank
         // values.
         if ((key.equals("EndDate") && (StringUtil.isNullOrEmpty(value))) || (key.equals("StartDate") && (StringUtil.isNullOrEmpty(value))))
            continue;

         sPostData.append("&").append(key);
         sPostData.append("=");
         sPostData.append(IllumWebUtil.urlEncode(value));
         } // for each changed/added property in override propmap

      // Extra entries are appended after the overrides; only their values go through urlEncode.
      for (Map.Entry<String, String> entry : extra.entrySet())
         {
         if (!hasDateFormat && entry.getKey().equals("DateFormat"))
            hasDateFormat = true;

         sPostData.append("&").append(entry.getKey());
         sPostData.append("=");
         sPostData.append(IllumWebUtil.urlEncode(entry.getValue()));
         } // for each extra property in extra propmap

      // Ensures the body always carries a DateFormat, so the server gets the same pattern the
      // formatter used to render the dates above.
      if (!hasDateFormat)
         {
         sPostData.append("&").append("DateFormat");
         sPostData.append("=");
         sPostData.append(IllumWebUtil.urlEncode(getDateFormat()));
         }

      // A null or empty content type adds no Content-Type entry; the value is appended without
      // encoding.
      if ((contentType != null) && (contentType.length() > 0))
         {
         sPostData.append("&").append("Content-Type");
         sPostData.append("=").append(contentType);
         }

      return sPostData.toString();
      }

   private String checkDateString(long time)
      {
      // Zero means no date and maps to an empty string; buildPostData only calls this for values
      // above 0.
      if (time == 0)
         return "";

      return timeToFormattedString(time);
      }

   public ResultModel execute(ServiceConnection conn, String postdata, String contentType) throws Exception
      {
      try
         {
         // Reset before the post so that a thrown exception leaves isDataValid false.
         validResult = false;

         DataInputStream di = conn.post("Illuminator", postdata, contentType);

         ProtocolReader reader = new ProtocolReader(di);

         ResultModel resultModel = (ResultModel)reader.getDataModel();

         FinalStatus status = resultModel.getStatus();

         // Any status other than FAILED counts as valid data, including statuses that carry
         // warnings.
         validResult = status != FinalStatus.FAILED;

         List<UserMessage> messages = resultModel.getUserMessages();

         if (validResult)
            {
            // Valid data returned
            if (messages != null && messages.size() > 0)
               nLastStatusCode = messages.size();
            else
	           nLastStatusCode = 0;
            statusMessage = EMPTY_MESSAGE;
            }
         else
            {
            // No data returned
            statusMessage = NO_DATA_MESSAGE;
            nLastStatusCode = -1;
	        // Loops over every message, so the last ERROR or FATAL message wins; lastErrorMessage
	        // keeps its old text if there is none.
	        if (messages != null && messages.size() > 0)
	            {
	            for (UserMessage message : messages)
	              if (message.getSeverity() == UserMessageSeverity.ERROR || message.getSeverity() == UserMessageSeverity.FATAL)
	            	  lastErrorMessage = message.getText();
	            }
            }

         long lStart = 0;
         long lEnd = 0;

         PropertyCollection propertyCollection = resultModel.getProperties();

         // The cache flags go into templateProperties, not overrides, so they become template keys
         // that getProperty and setProperty accept from then on.
         if (propertyCollection.containsKey("CACHEDTIME"))
            {
            Property property = propertyCollection.getCachedTimeProperty();
            // A cached time of 0 or less counts as not cached, and cachedTime keeps any earlier
            // value.
            if (property.getValue().longValue()>0)
               {
               templateProperties.put("isCached", "true");   
               templateProperties.put("cachedTime", property.getValue().stringValue());
               }
            else templateProperties.put("isCached", "false");
            }
         // Sync StartDate and EndDate if result model contains both dates
         if (propertyCollection.containsKey("STARTDATE") && propertyCollection.containsKey("ENDDATE"))
            {
            Property pStart = propertyCollection.getStartDateProperty();
            Property pEnd = propertyCollection.getEndDateProperty();

            try
               {
               lStart = pStart.getValue().longValue();
               lEnd = pEnd.getValue().longValue();
               }
            catch (DataConversionException e)
               {
               lStart = 0;
               lEnd = 0;
               }
            }

         // Runs even when the result had no dates, so both dates are then cleared to empty and 0,
         // and listeners get one date-range event.
         syncDates(lStart, lEnd);
         
         return resultModel;
         }
      catch (Exception ex)
         {
         // A login failure gets its own status text; every other exception reports no data. Both
         // set the code to -1 and rethrow.
         if (ex instanceof ProtocolReaderLoginException)
            {
            statusMessage = NOT_LOGGED_IN_MESSAGE;
            }
         else
            {
            statusMessage = NO_DATA_MESSAGE;
            }

         nLastStatusCode = -1;

         lastErrorMessage = ex.getLocalizedMessage();

         throw ex;
         }
      }

   /**
    * Return flag if last result was valid
    */
   public boolean isDataValid()
      {
      return validResult;
      }

   public String toString()
      {
      StringBuilder buf = new StringBuilder();

      buf.append("DATAQUERY ");
      buf.append("[");
      buf.append("QueryTemplate").append("=").append(templateName);
      buf.append(",Type=").append(getQueryType());
      buf.append(",overrides=").append(overrides);
      buf.append(",properties=").append(templateProperties);
      buf.append("]");

      return buf.toString();
      }

   public void setStartDate(String strNew)
      {
      setStartDate(strNew, true);
      }

   private void setStartDate(String strNew, boolean fireUpdate)
      {
      long oldStartDate = lStartDate; // not used
      // A null argument keeps the current value (or "" if there is none), which re-parses the
      // stored text without changing it.
      String strStartDate = getProperty("StartDate");

      if (strNew != null)
         {
         strStartDate = strNew;
         }
      else if (strStartDate == null)
         {
         strStartDate = "";
         }

      // The string is stored first, so the property map holds the text even when parsing below
      // fails.
      setProperty("StartDate", strStartDate);

      // Update the preprocessed start date
      if ((StringUtil.isNullOrEmpty(strStartDate)) || (strStartDate.equals("0")) || (getDateFormat() == null))
         {
         // An empty string, "0" or a null pattern means no date. Anything else is parsed, and a
         // parse failure leaves -1.
         lStartDate = 0;
         }
      else
         {
         lStartDate = stringToTime(strStartDate);
         }

      if (fireUpdate)
         fireQueryDateRangeChanged();
      }

   public long getLongStartDate()
      {
      return lStartDate;
      }

   public long getLongEndDate()
      {
      return lEndDate;
      }

   public void setEndDate(String strNew)
      {
      setEndDate(strNew, true);
      }

   private void setEndDate(String strNew, boolean fireUpdate)
      {
      long oldEndDate = lEndDate; // not used
      // Same flow as setStartDate, applied to EndDate and lEndDate.
      String strEndDate = getProperty("EndDate");

      if (strNew != null)
         {
         strEndDate = strNew;
         }
      else if (strEndDate == null)
         {
         strEndDate = "";
         }

      setProperty("EndDate", strEndDate);

      // Update the preprocessed end date
      if ((StringUtil.isNullOrEmpty(strEndDate)) || (strEndDate.equals("0")) || (getDateFormat() == null))
         {
         lEndDate = 0;
         }
      else
         {
         lEndDate = stringToTime(strEndDate);
         }

      if (fireUpdate)
         fireQueryDateRangeChanged();
      }

   public void syncStartDate(long newVal)
      {
      // The value set here is replaced when setStartDate re-parses the formatted text, so
      // precision below the pattern is lost: with the default seconds pattern, 1500 ms comes back
      // as 1000.
      lStartDate = newVal;

      if (lStartDate != 0)
         setStartDate(timeToFormattedString(lStartDate));
      else
         setStartDate("");
      }

   public void syncEndDate(long newVal)
      {
      lEndDate = newVal;

      if (lEndDate != 0)
         setEndDate(timeToFormattedString(lEndDate));
      else
         setEndDate("");
      }

   /**
    * Both halves are set with events suppressed, then one event fires, so listeners never see a
    * half-updated range.
    */
   public void syncDates(long lStart, long lEnd)
      {
      lStartDate = lStart;

      if (lStartDate != 0)
         setStartDate(timeToFormattedString(lStartDate), false);
      else
         setStartDate("", false);

      lEndDate = lEnd;

      if (lEndDate != 0)
         setEndDate(timeToFormattedString(lEndDate), false);
      else
         setEndDate("", false);

      fireQueryDateRangeChanged();
      }

   /**
    * Setup the dateformatter
    */
   private void checkDateFormatter()
      {
      if (systemDateFormatter == null)
         {
         try
            {
            // An invalid pattern throws IllegalArgumentException, which is caught here and
            // replaced by the default pattern.
            systemDateFormatter = new SimpleDateFormat(getDateFormat());
            }
         catch (Exception e)
            {
            // On error uses the default format
            systemDateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            }

         // Always make the date formatter 1) non-lenient, 2) set to the query timezone
         systemDateFormatter.setTimeZone(tz);
         // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
         // them over; stringToTime then returns -1.
         systemDateFormatter.setLenient(false);
         }
      }

   // Formats using the query timezone
   public String timeToFormattedString(long lTime)
      {
      Date dateValue = new Date(lTime);

      // Formats in the query time zone tz, not the JVM default.
      checkDateFormatter();
      return systemDateFormatter.format(dateValue);
      }

   /**
    * Attempts to convert a string to a proper time format
    *
    * @param sInput:
    *           String to convert
    * @return -1 on failure
    */
   public long stringToTime(String sInput)
      {
      long lTime = -1;

      checkDateFormatter();

      Date dateValue = null;
      try
         {
         // Parse errors are swallowed; dateValue stays null and the method returns -1.
         dateValue = systemDateFormatter.parse(sInput);
         }
      catch (Exception e)
         {
         }

      if (dateValue != null)
         {
         // Expand two digit years
         Calendar cal = new GregorianCalendar();
         cal.setTime(dateValue);
         int nYear = cal.get(Calendar.YEAR);
         // A pattern with yyyy parses two-digit text as a literal year below 100, so such years
         // are moved into the 1900s or 2000s here.
         if (nYear < 100)
            {
            // 70-99 map to 1970-1999, 0-69 map to 2000-2069
            if (nYear >= 70)
               {
               cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1900);
               }
            else
               {
               cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 2000);
               }
            }

         lTime = cal.getTime().getTime();
         }

      return lTime;
      }

   public long adjustDate(long lDate)
      {
      // The raw offset is subtracted, and one more fixed hour when the zone is in daylight time at
      // the shifted instant; for a zone with a 3,600,000 raw offset in summer, the total is
      // 7,200,000.
      if (bUsesDaylightSavings && tz.inDaylightTime(new Date(lDate - lTimeZoneOffset)))
         {
         return (lDate - lTimeZoneOffset) - MILLISECONDS_PER_HOUR;
         }

      return lDate - lTimeZoneOffset;
      }

   public void scrollDate(double percentage)
      {
      // The shift is a share of the current span: a span of 3,600,000 at 50 gives 1,800,000, and a
      // negative percentage moves the range earlier.
      long lOffset = (long)((double)(getLongEndDate() - getLongStartDate()) * percentage / 100.0);

      long lStartDate = getLongStartDate() + lOffset;
      long lEndDate = getLongEndDate() + lOffset;

      // Moves both ends by the same offset, then clears the period fields so isTimePeriodSpecified
      // no longer reports a schedule, period or time.
      syncDates(lStartDate, lEndDate);
      resetTimePeriod();
      }

   protected boolean isTimeProperty(String name)
      {
      // Matches case-insensitively against the seven date and duration property names.
      return ("StartDate".equalsIgnoreCase(name) || "EndDate".equalsIgnoreCase(name) || "Duration".equalsIgnoreCase(name)
         || "Time".equalsIgnoreCase(name) || "TimePeriod".equalsIgnoreCase(name) || "Schedule".equalsIgnoreCase(name) || "DurationUnits"
         .equalsIgnoreCase(name));
      }

   protected boolean containsTimeIndicators(String value)
      {
      if (value == null)
         return false;

      // Looks for the literal tokens [SD] or [ED]; a null value has none.
      return (value.indexOf("[SD]") > -1 || value.indexOf("[ED]") > -1);
      }
   
   public boolean isCached()
      {
      // A missing isCached entry reads as false, because Boolean.valueOf(null) is false.
      return Boolean.valueOf(getProperty("isCached")).booleanValue();
      }
   
   public String getCachedTime()
      {
      try {
        DateFormat formatter = new SimpleDateFormat(getDisplayDateFormat());
        formatter.setTimeZone(getTimeZone());
        // A missing or non-numeric cachedTime throws here, as does a bad display pattern above;
        // both end in the fixed text below.
        Date date = new Date(Long.valueOf(getProperty("cachedTime")).longValue());
        return formatter.format(date);
      } catch (Exception e) {
        return "The query was not cached";
      }
   }
   
   /**
    * Returns the date format to use for displaying times - this returns default if no displayFormat set
    */
   private String getDisplayDateFormat()
      {
      if(displayFormat==null || displayFormat.equalsIgnoreCase("")) { return DEFAULT_DATE_TIME; }
      return displayFormat;
      }
   
   public void setDisplayFormat(String displayFormat) 
      {
      this.displayFormat = displayFormat;
      }  
   
   /**
    * Add a query change listener
    */
   public void addQueryChangeListener(QueryChangeListener qcl)
      {
      // Only one listener is held; adding another replaces the previous one.
      listener = qcl;
      }

   /**
    * Remove a listener
    */
   public void removeQueryChangeListener(QueryChangeListener qcl)
      {
      // Clears the slot only when the same instance is passed, so a stale remove leaves a newer
      // listener in place.
      if (listener == qcl)
         listener = null;
      }

   public void fireQueryContentsChanged()
      {
      if (listener != null)
         {
         try
            {
            // A new event is built for each call. Exceptions are swallowed so setters and execute
            // still complete when the listener fails.
            listener.queryContentsChanged(new QueryChangedEvent(this));
            }
         catch (Exception e)
            {
            // Listener errors are ignored
            }
         }
      }

   public void fireQueryDateRangeChanged()
      {
      if (listener != null)
         {
         try
            {
            // Fired by setDateFormat, the public date setters and syncDates, which covers the date
            // re-sync at the end of execute.
            listener.queryDateRangeChanged(new QueryChangedEvent(this));
            }
         catch (Exception e)
            {
            // Listener errors are ignored
            }
         }
      }
   }
